// Backend stand-in (replacement for servers that can't be had): the fuel-station price list the app
// downloads from R.string.url_eess (DownloadEESS, HTTP_Async.downloadFuelStations), in the shape of
// the ministry's price service, answered from the table "eess" (seed/eess.json).
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class Fuel {

    static void register(BackendStandIn s) {
        s.route("backend.example/eess/precios", req -> {
            JSONArray list = new JSONArray();
            for (JSONObject station : s.store.all("eess"))
                list.put(station);
            JSONObject out = new JSONObject();
            out.put("Fecha", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy H:mm:ss")));
            out.put("ListaEESSPrecio", list);
            out.put("Nota", "Archivo de todos los productos en todas las estaciones de servicio.");
            out.put("ResultadoConsulta", "OK");
            return Response.json(out);
        });
    }
}
