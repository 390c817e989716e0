/*
 * Stores a typed piece of text data in Realm under a random UUID string key that each new instance
 * gets when it is constructed.
 */
package pl.zalravik.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class Attachment extends RealmObject
{
	public static final String C_ID   = "id";
	public static final String C_TYPE = "type";
	public static final String C_DATA = "data";

	@PrimaryKey
	public String id;
	public int    type;
	public String data;

	public Attachment()
	{
		super();
		this.id = UUID.randomUUID().toString();
	}

	/**
	 * Chains to the no-argument constructor first, so the id is generated before type and data are
	 * set.
	 */
	public Attachment(int type, String data)
	{
		this();
		this.type = type;
		this.data = data;
	}

	@Override
	public String toString()
	{
		// Produces text such as "id: <uuid>, type: 2, data: abc"; a null data prints as "null".
		final StringBuilder sb = new StringBuilder();
		sb.append("id: ").append(id);
		sb.append(", type: ").append(type);
		sb.append(", data: ").append(data);
		return sb.toString();
	}

	// realmGet$/realmSet$ accessors in the shape Realm's transformer gives, as in StructureObject.
	public String realmGet$data()
	{
		return data;
	}

	public String realmGet$id()
	{
		return id;
	}

	public int realmGet$type()
	{
		return type;
	}

	public void realmSet$data(String data)
	{
		this.data = data;
	}

	public void realmSet$id(String id)
	{
		this.id = id;
	}

	public void realmSet$type(int type)
	{
		this.type = type;
	}
}
