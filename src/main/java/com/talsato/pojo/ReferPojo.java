/*
 * Holds the details of a referral offer as six public String fields: link, title, code,
 * description and the rewards for referrer and friend. Each field has a getter and a setter, but
 * since the fields are public, code anywhere can also read or replace them directly. The accessors
 * add no checks and return null until a value is set.
 */
package com.talsato.pojo;

public class ReferPojo {
    public String ref_link ,ref_title ,ref_code,referrer_reward,friend_reward,ref_desc;

    public String getRef_link() {
        return ref_link;
    }

    public void setRef_link(String ref_link) {
        this.ref_link = ref_link;
    }

    public String getRef_title() {
        return ref_title;
    }

    public void setRef_title(String ref_title) {
        this.ref_title = ref_title;
    }

    public String getRef_code() {
        return ref_code;
    }

    public void setRef_code(String ref_code) {
        this.ref_code = ref_code;
    }

    public String getReferrer_reward() {
        return referrer_reward;
    }

    public void setReferrer_reward(String referrer_reward) {
        this.referrer_reward = referrer_reward;
    }

    public String getFriend_reward() {
        return friend_reward;
    }

    public void setFriend_reward(String friend_reward) {
        this.friend_reward = friend_reward;
    }

    public String getRef_desc() {
        return ref_desc;
    }

    public void setRef_desc(String ref_desc) {
        this.ref_desc = ref_desc;
    }
}
