/*
 * Stores one contact as a flat set of text fields. These cover the owning user and a contact id,
 * the name, phone, photo and photo URI, email and its type, and a postal address split into pobox,
 * street, region, postcode and country with its type. They also hold an instant-messaging handle
 * with its type, plus organization and title. Every field is public and every accessor is a plain
 * get or set with no checks, so null and empty values pass straight through.
 */
package com.obnovia.structures.obnovia;

public class ST_Contacts {
    /**
     * Separate from _contact_id, and nothing here links the two. id has a getter but no setter, so
     * after construction it changes only through the public field.
     */
    public String id;

    /**
     * The user the contact belongs to, passed as the constructor's second argument.
     */
    public String _user;
    public String _contact_id;
    public String _contact_name;
    public String _contact_phone;
    public String _contact_photo;
    /**
     * Photo and photo URI are kept as two unrelated text values; nothing here derives one from the
     * other.
     */
    public String _contact_photo_uri;
    public String _contact_email;
    /**
     * The type fields beside email, address and IM hold their labels as free text with no fixed
     * set of values.
     */
    public String _contact_email_type;
    public String _contact_pobox;
    public String _contact_street;
    public String _contact_region;
    public String _contact_postcode;
    public String _contact_country;
    public String _contact_address_type;
    public String _contact_im;
    public String _contact_im_type;
    public String _contact_organization;
    public String _contact_title;


    /**
     * Leaves all nineteen fields null.
     */
    public ST_Contacts()
    {

    }


    /**
     * Takes id first but assigns it last, which changes nothing because each field is set exactly
     * once. The other eighteen arguments follow the field order, and a swapped pair of these
     * Strings still compiles, so callers must pass them in exactly this sequence.
     */
    public ST_Contacts(String id, String user, String contact_id, String contact_name, String contact_phone, String contact_photo, String contact_photo_uri, String contact_email, String contact_email_type, String contact_pobox, String contact_street, String contact_region, String contact_postcode, String contact_country, String contact_address_type, String contact_im, String contact_im_type, String contact_organization, String contact_title) {

        this._user = user;
        this._contact_id = contact_id;
        this._contact_name = contact_name;
        this._contact_phone = contact_phone;
        this._contact_photo = contact_photo;
        this._contact_photo_uri = contact_photo_uri;
        this._contact_email = contact_email;
        this._contact_email_type = contact_email_type;
        this._contact_pobox = contact_pobox;
        this._contact_street = contact_street;
        this._contact_region = contact_region;
        this._contact_postcode = contact_postcode;
        this._contact_country = contact_country;
        this._contact_address_type = contact_address_type;
        this._contact_im = contact_im;
        this._contact_im_type = contact_im_type;
        this._contact_organization = contact_organization;
        this._contact_title = contact_title;
        this.id =id;

    }

    public String getId() {
        return id;
    }


    /**
     * Getters put an underscore after get, mirroring the field names, and return each value as
     * stored.
     */
    public String get_contact_address_type() {
        return _contact_address_type;
    }

    public String get_contact_country() {
        return _contact_country;
    }

    public String get_contact_email() {
        return _contact_email;
    }

    public String get_contact_email_type() {
        return _contact_email_type;
    }

    public String get_contact_id() {
        return _contact_id;
    }

    public String get_contact_im() {
        return _contact_im;
    }

    public String get_contact_im_type() {
        return _contact_im_type;
    }

    public String get_contact_name() {
        return _contact_name;
    }

    public String get_contact_organization() {
        return _contact_organization;
    }

    public String get_contact_phone() {
        return _contact_phone;
    }

    public String get_contact_photo() {
        return _contact_photo;
    }

    public String get_contact_photo_uri() {
        return _contact_photo_uri;
    }

    public String get_contact_pobox() {
        return _contact_pobox;
    }

    public String get_contact_postcode() {
        return _contact_postcode;
    }

    public String get_contact_region() {
        return _contact_region;
    }

    public String get_contact_street() {
        return _contact_street;
    }

    public String get_contact_title() {
        return _contact_title;
    }

    public String get_user() {
        return _user;
    }

    /**
     * Setters drop the leading underscore from the parameter name and overwrite the field without
     * validation, so a second call keeps only the last value.
     */
    public void set_contact_address_type(String contact_address_type) {
        this._contact_address_type = contact_address_type;
    }

    public void set_contact_country(String contact_country) {
        this._contact_country = contact_country;
    }

    public void set_contact_email(String contact_email) {
        this._contact_email = contact_email;
    }

    public void set_contact_email_type(String contact_email_type) {
        this._contact_email_type = contact_email_type;
    }

    public void set_contact_id(String contact_id) {
        this._contact_id = contact_id;
    }

    public void set_contact_im(String contact_im) {
        this._contact_im = contact_im;
    }

    public void set_contact_im_type(String contact_im_type) {
        this._contact_im_type = contact_im_type;
    }

    public void set_contact_name(String contact_name) {
        this._contact_name = contact_name;
    }

    public void set_contact_organization(String contact_organization) {
        this._contact_organization = contact_organization;
    }

    public void set_contact_phone(String contact_phone) {
        this._contact_phone = contact_phone;
    }

    public void set_contact_photo(String contact_photo) {
        this._contact_photo = contact_photo;
    }

    public void set_contact_photo_uri(String contact_photo_uri) {
        this._contact_photo_uri = contact_photo_uri;
    }

    public void set_contact_pobox(String contact_pobox) {
        this._contact_pobox = contact_pobox;
    }

    public void set_contact_postcode(String contact_postcode) {
        this._contact_postcode = contact_postcode;
    }

    public void set_contact_region(String contact_region) {
        this._contact_region = contact_region;
    }

    public void set_contact_street(String contact_street) {
        this._contact_street = contact_street;
    }

    public void set_contact_title(String contact_title) {
        this._contact_title = contact_title;
    }

    /**
     * Changes only the owner; id and _contact_id are left as they were.
     */
    public void set_user(String user) {
        this._user = user;
    }



}
