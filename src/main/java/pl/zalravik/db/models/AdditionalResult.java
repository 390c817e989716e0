/*
 * Holds one extra measured value as a Realm-stored record: a numeric type code, the raw float and
 * its ready-made display text, with isSet telling a filled result apart from an empty placeholder.
 */
package pl.zalravik.db.models;

import io.realm.RealmObject;

public class AdditionalResult extends RealmObject
{
	public int     type;
	public float   value;
	public String  formattedValue;
	/**
	 * True only when the object is built through the three-argument constructor or set explicitly;
	 * the empty constructor leaves it false.
	 */
	public boolean isSet;

	public AdditionalResult(int type, float value, String formattedValue)
	{
		super();
		this.isSet = true;
		this.type = type;
		this.value = value;
		this.formattedValue = formattedValue;
	}

	public AdditionalResult()
	{
		super();
		this.isSet = false;
	}

	// realmGet$/realmSet$ accessors in the shape Realm's transformer gives, as in StructureObject.
	public String realmGet$formattedValue()
	{
		return formattedValue;
	}

	public boolean realmGet$isSet()
	{
		return isSet;
	}

	public int realmGet$type()
	{
		return type;
	}

	public float realmGet$value()
	{
		return value;
	}

	public void realmSet$formattedValue(String formattedValue)
	{
		this.formattedValue = formattedValue;
	}

	public void realmSet$isSet(boolean isSet)
	{
		this.isSet = isSet;
	}

	public void realmSet$type(int type)
	{
		this.type = type;
	}

	public void realmSet$value(float value)
	{
		this.value = value;
	}
}
