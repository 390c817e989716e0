/*
 * Keeps one reading from a meter as a Realm record: a type code, a timestamp, a packed status word
 * in flags, a set of float and int readings, elapsed times and five nested extra results. The
 * is... methods decode single bits of flags, and setFlag writes one bit back, so reading and
 * writing share the same bit positions. Formatted text fields sit beside the stored values but are
 * not persisted.
 */
package pl.zalravik.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.RealmClass;

import java.util.Locale;

import app.bytes.BitUtils;

@RealmClass
public class MeasurementCurrentResult extends RealmObject
{
	/**
	 * Names used in Realm queries; each must match the field it names, so renaming a field means
	 * changing its constant too.
	 */
	public static final String C_DATE         = "date";
	public static final String C_FLAGS        = "flags";
	public static final String C_ELAPSED_TIME = "elapsedTime";

	public int                type;
	public long               date;
	/**
	 * Bit positions read by the methods below: 0 ready, 1 UDET, 2 and 3 in progress, 4 right
	 * result, 5 HILE, 6 large C, 7 noise, 8 break down, 9 discharge, 10 shared by the RISO and DD
	 * checks, 11 ramp end by limit, 12 AC voltage, 13 over temperature, 14 low battery, 15 meter
	 * error.
	 */
	public int                flags;         //simple flags
	public int                batteryState;
	public float              uiso;
	public float              iiso;
	public float              riso;
	public float              capacity;
	public int                un;
	public int                filter;
	public float              rcont;
	public float              rcontLimit;
	public float              hfiso;
	public float              hfcnt;
	public float              uisoVol;
	public float              iisoVol;
	public float              risoVol;
	public float              resultDD;
	public long               elapsedTime;
	public long               totalElapsedTime;
	public boolean            isLimitExceeded;
	public boolean            isLimitEnabled;
	public boolean            isItRisoVol;
	public boolean            isLimitValueNan;
	public AdditionalResult rt1, rt2, rt3;
	public AdditionalResult additional1, additional2;
	@Ignore
	public String formattedRiso, formattedIiso, formattedUiso;

	/**
	 * Fills all five nested results with empty placeholders whose isSet is false, so on a freshly
	 * built object none of them is null.
	 */
	public MeasurementCurrentResult()
	{
		super();
		this.rt1 = new AdditionalResult();
		this.rt2 = new AdditionalResult();
		this.rt3 = new AdditionalResult();
		this.additional1 = new AdditionalResult();
		this.additional2 = new AdditionalResult();
	}

	public boolean isReady()
	{
		// Each check pulls one bit of flags at the given position, with length 1, and compares it
		// with 1.
		return (int) BitUtils.extractBits(flags, 0, 1) == 1;
	}

	public boolean isUDET()
	{
		return (int) BitUtils.extractBits(flags, 1, 1) == 1;
	}

	public boolean isInProgress()
	{
		return (int) BitUtils.extractBits(flags, 2, 1) == 1;
	}

	public boolean isInProgressReally()
	{
		return (int) BitUtils.extractBits(flags, 3, 1) == 1;
	}

	/**
	 * True only when both bit 5 and bit 3 are set, so a true result here implies that
	 * isInProgressReally() is also true.
	 */
	public boolean isHILE()
	{
		return (int) BitUtils.extractBits(flags, 5, 1) == 1 && BitUtils.extractBits(flags, 3, 1) == 1L;
	}

	public boolean isRightResult()
	{
		return (int) BitUtils.extractBits(flags, 4, 1) == 1;
	}

	public boolean isLargeC()
	{
		return (int) BitUtils.extractBits(flags, 6, 1) == 1;
	}

	public boolean isDischarge()
	{
		return (int) BitUtils.extractBits(flags, 9, 1) == 1;
	}

	public boolean isBREAK_DOWN()
	{
		return (int) BitUtils.extractBits(flags, 8, 1) == 1;
	}

	public boolean isNoise()
	{
		return (int) BitUtils.extractBits(flags, 7, 1) == 1;
	}

	public boolean isRisoVolInProgress()
	{
		// Reads bit 10 inverted: it is true exactly when isRisoTotalInProgress() and isNoDD() are
		// false, since those two test the same bit for 1.
		return (int) BitUtils.extractBits(flags, 10, 1) == 0;
	}

	public boolean isRisoTotalInProgress()
	{
		return (int) BitUtils.extractBits(flags, 10, 1) == 1;
	}

	public boolean isNoDD()
	{
		return (int) BitUtils.extractBits(flags, 10, 1) == 1;
	}

	public boolean isRampEndByLimit()
	{
		return (int) BitUtils.extractBits(flags, 11, 1) == 1;
	}

	public boolean isVoltAC()
	{
		return (int) BitUtils.extractBits(flags, 12, 1) == 1;
	}

	public boolean isTempOver()
	{
		return (int) BitUtils.extractBits(flags, 13, 1) == 1;
	}

	public boolean isLowBat()
	{
		return (int) BitUtils.extractBits(flags, 14, 1) == 1;
	}

	public boolean isMeterError()
	{
		return (int) BitUtils.extractBits(flags, 15, 1) == 1;
	}

	// Sets bit "id" of flags to the lowest bit of "val" and returns the previous bit value
	public int setFlag(int id, int val)
	{
		// Example: flags 5 (binary 101), setFlag(1, 1): oldValue is bit 1 of 5, which is 0; mask
		// is 2; (1 << 1) & 2 is 2; 5 & ~2 is 5; flags becomes 7 and 0 is returned.
		int oldValue = (int) BitUtils.extractBits(flags, id, 1);
		int mask = (1 << id);
		// Masking the shifted val keeps only its lowest bit, so setFlag(3, 2) clears bit 3 rather
		// than setting bit 4; every other bit of flags is kept as it was.
		this.flags = ((val << id) & mask) | (flags & ~mask);
		return oldValue;
	}

	@Override
	public String toString()
	{
		// Locale.US keeps '.' as the decimal separator whatever the device locale is. The twelve
		// specifiers take type as two hex digits (10 prints "[0a]"), then date, flags,
		// batteryState, uiso, iiso, riso, capacity, un, filter, resultDD and elapsedTime, in that
		// order; rcont, the volume and hf readings and the nested results are not shown.
		return String.format(Locale.US,
				"[%02x] => %d /f %d  /b%02d /u%.4fV /i%3.2eA /r%3.2eΩ /c%3.2eF /un%05dV /FL%05ds /DD%f /et%06ds",
				type, date, flags, batteryState, uiso, iiso, riso, capacity, un, filter, resultDD, elapsedTime);
	}

	// realmGet$/realmSet$ accessors in the shape Realm's transformer gives, as in StructureObject.
	public AdditionalResult realmGet$additional1()
	{
		return additional1;
	}

	public AdditionalResult realmGet$additional2()
	{
		return additional2;
	}

	public int realmGet$batteryState()
	{
		return batteryState;
	}

	public float realmGet$capacity()
	{
		return capacity;
	}

	public long realmGet$date()
	{
		return date;
	}

	public long realmGet$elapsedTime()
	{
		return elapsedTime;
	}

	public int realmGet$filter()
	{
		return filter;
	}

	public int realmGet$flags()
	{
		return flags;
	}

	public float realmGet$hfcnt()
	{
		return hfcnt;
	}

	public float realmGet$hfiso()
	{
		return hfiso;
	}

	public float realmGet$iiso()
	{
		return iiso;
	}

	public float realmGet$iisoVol()
	{
		return iisoVol;
	}

	public boolean realmGet$isItRisoVol()
	{
		return isItRisoVol;
	}

	public boolean realmGet$isLimitEnabled()
	{
		return isLimitEnabled;
	}

	public boolean realmGet$isLimitExceeded()
	{
		return isLimitExceeded;
	}

	public boolean realmGet$isLimitValueNan()
	{
		return isLimitValueNan;
	}

	public float realmGet$rcont()
	{
		return rcont;
	}

	public float realmGet$rcontLimit()
	{
		return rcontLimit;
	}

	public float realmGet$resultDD()
	{
		return resultDD;
	}

	public float realmGet$riso()
	{
		return riso;
	}

	public float realmGet$risoVol()
	{
		return risoVol;
	}

	public AdditionalResult realmGet$rt1()
	{
		return rt1;
	}

	public AdditionalResult realmGet$rt2()
	{
		return rt2;
	}

	public AdditionalResult realmGet$rt3()
	{
		return rt3;
	}

	public long realmGet$totalElapsedTime()
	{
		return totalElapsedTime;
	}

	public int realmGet$type()
	{
		return type;
	}

	public float realmGet$uiso()
	{
		return uiso;
	}

	public float realmGet$uisoVol()
	{
		return uisoVol;
	}

	public int realmGet$un()
	{
		return un;
	}

	public void realmSet$additional1(AdditionalResult additional1)
	{
		this.additional1 = additional1;
	}

	public void realmSet$additional2(AdditionalResult additional2)
	{
		this.additional2 = additional2;
	}

	public void realmSet$batteryState(int batteryState)
	{
		this.batteryState = batteryState;
	}

	public void realmSet$capacity(float capacity)
	{
		this.capacity = capacity;
	}

	public void realmSet$date(long date)
	{
		this.date = date;
	}

	public void realmSet$elapsedTime(long elapsedTime)
	{
		this.elapsedTime = elapsedTime;
	}

	public void realmSet$filter(int filter)
	{
		this.filter = filter;
	}

	public void realmSet$flags(int flags)
	{
		this.flags = flags;
	}

	public void realmSet$hfcnt(float hfcnt)
	{
		this.hfcnt = hfcnt;
	}

	public void realmSet$hfiso(float hfiso)
	{
		this.hfiso = hfiso;
	}

	public void realmSet$iiso(float iiso)
	{
		this.iiso = iiso;
	}

	public void realmSet$iisoVol(float iisoVol)
	{
		this.iisoVol = iisoVol;
	}

	public void realmSet$isItRisoVol(boolean isItRisoVol)
	{
		this.isItRisoVol = isItRisoVol;
	}

	public void realmSet$isLimitEnabled(boolean isLimitEnabled)
	{
		this.isLimitEnabled = isLimitEnabled;
	}

	public void realmSet$isLimitExceeded(boolean isLimitExceeded)
	{
		this.isLimitExceeded = isLimitExceeded;
	}

	public void realmSet$isLimitValueNan(boolean isLimitValueNan)
	{
		this.isLimitValueNan = isLimitValueNan;
	}

	public void realmSet$rcont(float rcont)
	{
		this.rcont = rcont;
	}

	public void realmSet$rcontLimit(float rcontLimit)
	{
		this.rcontLimit = rcontLimit;
	}

	public void realmSet$resultDD(float resultDD)
	{
		this.resultDD = resultDD;
	}

	public void realmSet$riso(float riso)
	{
		this.riso = riso;
	}

	public void realmSet$risoVol(float risoVol)
	{
		this.risoVol = risoVol;
	}

	public void realmSet$rt1(AdditionalResult rt1)
	{
		this.rt1 = rt1;
	}

	public void realmSet$rt2(AdditionalResult rt2)
	{
		this.rt2 = rt2;
	}

	public void realmSet$rt3(AdditionalResult rt3)
	{
		this.rt3 = rt3;
	}

	public void realmSet$totalElapsedTime(long totalElapsedTime)
	{
		this.totalElapsedTime = totalElapsedTime;
	}

	public void realmSet$type(int type)
	{
		this.type = type;
	}

	public void realmSet$uiso(float uiso)
	{
		this.uiso = uiso;
	}

	public void realmSet$uisoVol(float uisoVol)
	{
		this.uisoVol = uisoVol;
	}

	public void realmSet$un(int un)
	{
		this.un = un;
	}
}
