/*
 * Plain data holder pairing a contact's person number, id and name.
 */
package com.meltara.pullmeapp;

public class ContactItem 
{
    long person;
    int  id;
    String name;
}
