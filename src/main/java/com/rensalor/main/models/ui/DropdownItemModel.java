/*
 * Flattens either a country item or an operator item from the API into a single dropdown entry
 * with one shared set of string fields. The country constructor fills the operator-only fields
 * with empty strings and copies the single image into both image and full_image. The operator
 * constructor leaves countryCode empty. A null is_default becomes false in both constructors.
 */
package com.rensalor.main.models.ui;

import com.rensalor.main.models.data.APITPayCountryItem;
import com.rensalor.main.models.data.APITPayOperatorItem;

import java.io.Serializable;

public class DropdownItemModel implements Serializable {
    /*
     * model object for both country & operator dropdown items
     */
    private String countryCode, title, id, image, full_image, terms_url, short_code, keyword, landing_page_label, subscribe_label;
    private boolean isDefault;

    public DropdownItemModel(APITPayCountryItem item) {
        countryCode = item.getCountry_code();
        // Countries have only one image, so it also serves as full_image.
        this.full_image = item.getImage();
        this.title = item.getTitle();
        this.id = item.getId();
        this.image = item.getImage();
        // is_default may be null, and unboxing null would throw, so null maps to false.
        this.isDefault = item.getIs_default() != null ? item.getIs_default() : false;

        // cause country items do not have these info
        this.terms_url = "";
        this.short_code = "";
        this.keyword = "";
        this.landing_page_label = "";
        this.subscribe_label = "";
    }

    public DropdownItemModel(APITPayOperatorItem item) {
        landing_page_label = item.getLanding_page_label();
        subscribe_label = item.getSubscribe_label();
        countryCode = "";
        // keyword holds the operator's unsubscribe keyword.
        this.keyword = item.getUnsubscribe_keyword();
        this.terms_url = item.getTerms_url();
        this.short_code = item.getShort_code();
        this.title = item.getTitle();
        this.id = item.getId();
        this.image = item.getImage();
        this.full_image = item.getFull_image();
        this.isDefault = item.getIs_default() != null ? item.getIs_default() : false;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getImage() {
        return image;
    }

    public String getTerms_url() {
        return terms_url;
    }

    public String getShort_code() {
        return short_code;
    }

    public String getFull_image() {
        return full_image;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLanding_page_label() {
        return landing_page_label;
    }

    public String getSubscribe_label() {
        return subscribe_label;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
