/*
 * Gson fills status from the server's JSON answer; it stays null when the field is absent.
 */
package garvidor.companyapp.training.Models;

/**
 * The API server's answer: status is "success" or "error".
 */
public class RetroResult_ {
    public String status;
}
