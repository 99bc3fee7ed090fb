/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.syrorex.webapp.model;

public class AppData {
}
