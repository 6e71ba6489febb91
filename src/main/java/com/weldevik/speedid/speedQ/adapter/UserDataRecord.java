/*
 * Public mutable holder of string fields and two string arrays.
 */
package com.weldevik.speedid.speedQ.adapter;

public class UserDataRecord{
        public String id;
        public String ket;
        public String[] imgs;
        public String tgl;
        public String counter;
        public String[] imgs2;
    }
