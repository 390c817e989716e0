package pl.zalravik.db.models;

import io.realm.RealmObject;

public class AdditionalResult extends RealmObject
{
	public int     type;
	public float   value;
	public String  formattedValue;
	public boolean isSet;

	/**
	 * Marks a real result, as opposed to the empty placeholder from the no-argument constructor.
	 */
	public AdditionalResult(int type, float value, String formattedValue)
	{
		super();
		this.isSet = true;
		this.type = type;
		this.value = value;
		this.formattedValue = formattedValue;
	}

	/**
	 * Empty placeholder with isSet false; Realm also needs a public no-argument constructor.
	 */
	public AdditionalResult()
	{
		super();
		this.isSet = false;
	}
}
