/*
 * Holds one language entry as four writable strings, with getters for every field except doc_id.
 */
package com.talsato.pojo;

/**
 * One SMS language, from the "languagelist" reply or the local languages table.
 */
public class LanguagePojo {
    /**
     * Every value, lang_id included, is text, so ids are compared as strings and a value such as
     * "01" differs from "1".
     */
    private String doc_id, lang_id, language, lang_code;

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getLang_id() {
        return lang_id;
    }

    public void setLang_id(String lang_id) {
        this.lang_id = lang_id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLang_code() {
        return lang_code;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }
}
