package com.fendanex.network.data.entity;

/** Server answer: status 10000 is success, any other status carries msg. */
public class ResultBase<T> {
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
