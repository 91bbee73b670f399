/*
 * Groups String values, named as access entries, for one record: an id, doc_id, module and
 * activity names, then add, update and delete entries in three variants (plain, _doc and _asst).
 * Each getter and setter reads or assigns exactly one package-private field. Nothing checks that
 * the values take any particular form.
 */
package com.talsato.pojo;

import java.io.Serializable;

/**
 * The class is Serializable without a serialVersionUID, so its stream id comes from the class
 * shape and changes when fields are added, removed or renamed.
 */
public class UserAccessPojo implements Serializable {

    String id, doc_id, module_name, access_module, activity;

    /**
     * The three add/update/delete triples are independent fields; setting access_add leaves
     * access_add_doc and access_add_asst untouched, so reading one variant says nothing about the
     * others.
     */
    String access_add, access_update, access_delete;

    String access_add_doc, access_update_doc, access_delete_doc;

    /**
     * Values are Strings, so a test needs something like "1".equals(getAccess_delete_asst())
     * rather than a boolean check, and a null means the field is unset or was set to null.
     */
    String access_add_asst, access_update_asst, access_delete_asst;

    public String getAccess_module() {
        return access_module;
    }

    public void setAccess_module(String access_module) {
        this.access_module = access_module;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getAccess_add() {
        return access_add;
    }

    public void setAccess_add(String access_add) {
        this.access_add = access_add;
    }

    public String getAccess_update() {
        return access_update;
    }

    public void setAccess_update(String access_update) {
        this.access_update = access_update;
    }

    public String getAccess_delete() {
        return access_delete;
    }

    public void setAccess_delete(String access_delete) {
        this.access_delete = access_delete;
    }

    public String getAccess_add_doc() {
        return access_add_doc;
    }

    public void setAccess_add_doc(String access_add_doc) {
        this.access_add_doc = access_add_doc;
    }

    public String getAccess_update_doc() {
        return access_update_doc;
    }

    public void setAccess_update_doc(String access_update_doc) {
        this.access_update_doc = access_update_doc;
    }

    public String getAccess_delete_doc() {
        return access_delete_doc;
    }

    public void setAccess_delete_doc(String access_delete_doc) {
        this.access_delete_doc = access_delete_doc;
    }

    public String getAccess_add_asst() {
        return access_add_asst;
    }

    public void setAccess_add_asst(String access_add_asst) {
        this.access_add_asst = access_add_asst;
    }

    public String getAccess_update_asst() {
        return access_update_asst;
    }

    public void setAccess_update_asst(String access_update_asst) {
        this.access_update_asst = access_update_asst;
    }

    public String getAccess_delete_asst() {
        return access_delete_asst;
    }

    public void setAccess_delete_asst(String access_delete_asst) {
        this.access_delete_asst = access_delete_asst;
    }

}
