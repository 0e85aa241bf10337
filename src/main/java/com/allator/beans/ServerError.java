package com.allator.beans;

/**
 * Error returned by the server
 */
public class ServerError {
    String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
