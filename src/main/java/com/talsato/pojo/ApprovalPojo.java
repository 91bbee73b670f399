package com.talsato.pojo;

/**
 * One pending approval: the message shown, the two action labels and what it refers to.
 */
public class ApprovalPojo {
    private String message, action1, action2, image_path, ref_id, type;

    public String getMessage() {
        return message;
    }

    public String getAction1() {
        return action1;
    }

    public String getAction2() {
        return action2;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getRef_id() {
        return ref_id;
    }

    public String getType() {
        return type;
    }
}
