package com.galnovia.jcnsyh.bean;

import java.io.Serializable;

/**
 * Plain Serializable holder; fields are public and unchecked, so any of them, including the
 * strings, may be null.
 */
public class InfoBean implements Serializable {
    public double amount;

    public String title;
    public String subtitle;

    public String description;

    public String code;
    public int count;
    public String remark;
}
