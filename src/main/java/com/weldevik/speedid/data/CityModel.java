/*
 * Holds a city's id, name and logo, all as strings.
 */
package com.weldevik.speedid.data;

public class CityModel {

    public String id;
    public String name;
    public String logo;

}
