/*
 * Holds a credential's key, full name and short name, each set through its own setter.
 */
package com.velnotra.saltlakecomiccon.model;

public class Credential {

private String key;
private String name;
private String shortname;

public void setKey(String newKey)
 {
	 key = newKey;
 }
 
public void setName(String newName)
 {
	 name = newName;
 }

public void setShortname(String newName)
{
	shortname = newName;
}

/**
 * Each getter calls toString on its field, so reading one before its setter ran throws
 * NullPointerException.
 */
public String getKey()
 {
	 return key.toString();
 }
 
public String getName()
 {
	 return name.toString();
 }

public String getShortname()
{
	return shortname.toString();
}

}
