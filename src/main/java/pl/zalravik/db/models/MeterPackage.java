/*
 * Groups the clients for one meter into a Realm-stored package, keyed by a random UUID and stamped
 * with meter name, firmware version and creation date; clients holds the StructureObject records
 * linked to it. generateId supplies the key to the constructor and to any caller that needs a
 * fresh one.
 */
package pl.zalravik.db.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class MeterPackage extends RealmObject
{
	/**
	 * Names used in Realm queries and as labels in toString; each must match the field it names.
	 */
	public static final String C_ID                = "id";
	public static final String C_METER_NAME        = "meterName";
	public static final String C_FIRMWARE_VERSION  = "firmwareVersion";
	public static final String C_CREATE_DATE       = "createDate";
	public static final  String C_NAME              = "name";
	public static final  String C_IS_IT_DEMO_PACKAGE= "isItDemoPackage";

	/**
	 * Name of the to-many link field, for queries that go from a package to its clients.
	 */
	public static final String R_CLIENTS = "clients";

	@PrimaryKey
	public String id;
	@Required
	public String meterName;           // Nazwa ogólna urządzenia
	@Required
	public String firmwareVersion;     // Wersja systemu
	@Required
	public Date                        createDate;  // Data utworzenia pakietu
	public String                      name;        // Nazwa dowolna zdefioniowana przez użytkownika
	public boolean                     isItDemoPackage;

	public RealmList<StructureObject> clients;

	/**
	 * Starts with an empty client list and a new UUID, so clients can be added without a null
	 * check.
	 */
	public MeterPackage()
	{
		super();
		this.clients = new RealmList<>();
		this.id = generateId();
	}

	public static String generateId()
	{
		return UUID.randomUUID().toString();
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(C_ID).append(": ").append(id);
		sb.append(", ").append(C_METER_NAME).append(": ").append(meterName);
		sb.append(", ").append(C_FIRMWARE_VERSION).append(": ").append(firmwareVersion);
		// createDate must be set before this is called, since a default-built package has none.
		// The pattern prints the hour on a 12-hour clock with no AM/PM marker and follows the
		// device locale; isItDemoPackage is not included.
		sb.append(", ").append(C_CREATE_DATE).append(": ").append(new SimpleDateFormat("yyyy MM dd hh:mm:ss", Locale.getDefault()).format(createDate));
		sb.append(", ").append(C_NAME).append(": ").append(name);
		return sb.toString();
	}

	// realmGet$/realmSet$ accessors in the shape Realm's transformer gives, as in StructureObject.
	public RealmList<StructureObject> realmGet$clients()
	{
		return clients;
	}

	public Date realmGet$createDate()
	{
		return createDate;
	}

	public String realmGet$firmwareVersion()
	{
		return firmwareVersion;
	}

	public String realmGet$id()
	{
		return id;
	}

	public boolean realmGet$isItDemoPackage()
	{
		return isItDemoPackage;
	}

	public String realmGet$meterName()
	{
		return meterName;
	}

	public String realmGet$name()
	{
		return name;
	}

	public void realmSet$clients(RealmList clients)
	{
		this.clients = clients;
	}

	public void realmSet$createDate(Date createDate)
	{
		this.createDate = createDate;
	}

	public void realmSet$firmwareVersion(String firmwareVersion)
	{
		this.firmwareVersion = firmwareVersion;
	}

	public void realmSet$id(String id)
	{
		this.id = id;
	}

	public void realmSet$isItDemoPackage(boolean isItDemoPackage)
	{
		this.isItDemoPackage = isItDemoPackage;
	}

	public void realmSet$meterName(String meterName)
	{
		this.meterName = meterName;
	}

	public void realmSet$name(String name)
	{
		this.name = name;
	}
}
