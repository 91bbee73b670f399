/*
 * Holds six public String fields for an account entry, each with a matching getter and setter;
 * because the fields are public, any code can read or write them without the accessors.
 */
package com.talsato.pojo;

import java.io.Serializable;

public class UserAccountPojo implements Serializable {
    /**
     * default_account is a String, not a boolean, and like the other fields it starts null. The
     * class is Serializable and has no declared serialVersionUID.
     */
    public String default_account,user_name,prompt_name,user_type,ref_id,doc_id;

    public String getDefault_account() {
        return default_account;
    }

    public void setDefault_account(String default_account) {
        this.default_account = default_account;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPrompt_name() {
        return prompt_name;
    }

    public void setPrompt_name(String prompt_name) {
        this.prompt_name = prompt_name;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }
}
