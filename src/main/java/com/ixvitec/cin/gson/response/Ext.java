/*
 * Empty class with no fields or methods; Gson mapping JSON onto it skips unknown fields and keeps
 * no values.
 */
package com.ixvitec.cin.gson.response;

public class Ext {
}
