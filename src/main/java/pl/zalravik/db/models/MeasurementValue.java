/*
 * Holds one typed value as a Realm record; each typed constructor stores the number or boolean in
 * its own field and also a text copy in value, so value can be shown without knowing which field
 * was used.
 */
package pl.zalravik.db.models;

import io.realm.RealmObject;

public class MeasurementValue extends RealmObject
{
	public static final String C_ID         = "id";
	public static final String C_TYPE       = "type";
	public static final String C_LONG_VALUE = "longValue";
	public static final String C_BOOL_VALUE = "booleanValue";

	/**
	 * No constructor here sets id, so it stays null until assigned, and toString then prints
	 * "null" for it.
	 */
	public String id;
	public int    type;
	public long   longValue;
	public double floatValue;
	public String value;
	public boolean booleanValue;

	public MeasurementValue()
	{
		super();
	}

	/**
	 * Leaves longValue, floatValue and booleanValue at 0, 0.0 and false; only value carries the
	 * data.
	 */
	public MeasurementValue(int type, String textValue)
	{
		super();
		this.type = type;
		this.value = textValue;
	}

	public MeasurementValue(int type, double floatValue)
	{
		super();
		this.type = type;
		this.floatValue = floatValue;
		// String concatenation uses Double.toString, so 2.5 gives "2.5" and 1e7 gives "1.0E7",
		// whatever the locale.
		this.value = floatValue + "";
	}

	public MeasurementValue(int type, boolean booleanValue)
	{
		super();
		this.type = type;
		this.booleanValue = booleanValue;
		this.value = booleanValue + "";
	}

	public MeasurementValue(int type, long longValue)
	{
		super();
		this.type = type;
		this.longValue = longValue;
		this.value = longValue + "";
	}

	@Override
	public String toString()
	{
		// Each part is padded on the left to at least four characters, so id "a" and value "7"
		// give "   a :    7".
		return String.format("%4s : %4s", id, value);
	}

	// realmGet$/realmSet$ accessors in the shape Realm's transformer gives, as in StructureObject.
	public boolean realmGet$booleanValue()
	{
		return booleanValue;
	}

	public double realmGet$floatValue()
	{
		return floatValue;
	}

	public String realmGet$id()
	{
		return id;
	}

	public long realmGet$longValue()
	{
		return longValue;
	}

	public int realmGet$type()
	{
		return type;
	}

	public String realmGet$value()
	{
		return value;
	}

	public void realmSet$booleanValue(boolean booleanValue)
	{
		this.booleanValue = booleanValue;
	}

	public void realmSet$floatValue(double floatValue)
	{
		this.floatValue = floatValue;
	}

	public void realmSet$id(String id)
	{
		this.id = id;
	}

	public void realmSet$longValue(long longValue)
	{
		this.longValue = longValue;
	}

	public void realmSet$type(int type)
	{
		this.type = type;
	}

	public void realmSet$value(String value)
	{
		this.value = value;
	}
}
