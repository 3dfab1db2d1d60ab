/*
 * Course entry that Gson fills from kecheng.json, one object for each course.
 */
package com.fenvidor.word.entitys;

public class JiaoChengModel {
    public String pid;
    public String title;
    public String cover;
}
