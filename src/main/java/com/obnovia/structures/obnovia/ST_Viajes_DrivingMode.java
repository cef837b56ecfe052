package com.obnovia.structures.obnovia;

/**
 * Values for one driving mode, keyed by the mode string. No constructor is declared, so a new
 * instance has a null mode and every figure at 0 until the setters run.
 */
public class ST_Viajes_DrivingMode {


    // property help variables
    public String _mode;
    /**
     * _total is stored on its own. Nothing here keeps it equal to the sum of the other figures.
     */
    public double _aceleration, _deceleration, _limitspeed,_gs,_total;
    
    
    


    //Getting property property
    public String getMode(){
        return this._mode;
    }

    // setting property
    public void setMode(String mode){
    	_mode=mode;
    }

    //Getting property property
    public double getAceleration(){
        return this._aceleration;
    }

    // setting property
    public void setAceleration(double aceleration){
    	_aceleration=aceleration;
    }

    //Getting property property
    public double getDeceleration(){
        return this._deceleration;
    }

    // setting property
    public void setDeceleration(double deceleration){
    	_deceleration=deceleration;
    }
    
  //Getting property property
    public double getLimitSpeed(){
        return this._limitspeed;
    }

    // setting property
    public void setLimitSpeed(double limitspeed){
    	_limitspeed=limitspeed;
    }
    
  //Getting property property
    public double getGs(){
        return this._gs;
    }

    // setting property
    public void setGs(double gs){
    	_gs=gs;
    }
    
    //Getting property property
    public double getTotal(){
        return this._total;
    }

    // setting property
    public void setTotal(double total){
    	_total=total;
    }
}
