/*
 * Records a meter paired with the app, keyed by its MAC address string, with a required meter name
 * and an optional user label; each constructor fills in only the values it receives.
 */
package pl.zalravik.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class PairedMeter extends RealmObject
{
	public static final String C_MAC_ADDRESS="macAddress";
	public static final String C_METER_NAME="meterName";
	public static final String C_METER_DESCRIPTION="meterDescription";

	/**
	 * Primary key, so Realm keeps at most one record per MAC address.
	 */
	@PrimaryKey
	public String macAddress;
	@Required
	public String meterName;
	public String meterDescription;			// Nazwa zdefiniowana przez użytkownika

	/**
	 * Public no-argument constructor that Realm uses to create instances; every field stays null.
	 */
	public PairedMeter()
	{
		super();
	}

	public PairedMeter(String macAddress)
	{
		super();
		this.macAddress = macAddress;
	}

	public PairedMeter(String macAddress, String meterName)
	{
		super();
		this.macAddress = macAddress;
		this.meterName = meterName;
	}

	public PairedMeter(String macAddress, String meterName, String meterDescription)
	{
		super();
		this.macAddress = macAddress;
		this.meterName = meterName;
		this.meterDescription = meterDescription;
	}

	// realmGet$/realmSet$ accessors in the shape Realm's transformer gives, as in StructureObject.
	public String realmGet$macAddress()
	{
		return macAddress;
	}

	public String realmGet$meterDescription()
	{
		return meterDescription;
	}

	public String realmGet$meterName()
	{
		return meterName;
	}

	public void realmSet$macAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}

	public void realmSet$meterDescription(String meterDescription)
	{
		this.meterDescription = meterDescription;
	}

	public void realmSet$meterName(String meterName)
	{
		this.meterName = meterName;
	}
}
