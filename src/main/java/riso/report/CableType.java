/*
 * Lists the supported cable layouts, each pairing a numeric code with the ordered conductors
 * measured on it. The block reports take their conductor arrays from here, and fromCode turns a
 * code back into a layout.
 */
package riso.report;

import java.util.Arrays;
import java.util.List;

public enum CableType {

	CABLE_2W(6,
		RisoConductor.RISO_2W
	),
	CABLE_3W(0,
		RisoConductor.L1_N,
		RisoConductor.L1_PE,
		RisoConductor.N_PE
	),
	CABLE_3C(3,
		RisoConductor.L1_G, 
		RisoConductor.L2_G,
		RisoConductor.L3_G
	),
	
	CABLE_4W(1,
		RisoConductor.L1_L2,
		RisoConductor.L1_L3,
		RisoConductor.L2_L3,
		RisoConductor.L1_N,
		RisoConductor.L2_N,
		RisoConductor.L3_N
	),
	CABLE_4C(4,
		RisoConductor.L1_G,
		RisoConductor.L2_G,
		RisoConductor.L3_G,
		RisoConductor.N_G
	),
	
	
	CABLE_5W(2,
		RisoConductor.L1_L2,
		RisoConductor.L1_L3,
		RisoConductor.L2_L3,
		
		RisoConductor.L1_N,
		RisoConductor.L2_N,
		RisoConductor.L3_N,
		
		RisoConductor.L1_PE,
		RisoConductor.L2_PE,
		RisoConductor.L3_PE,
		RisoConductor.N_PE
	),
	
	
	CABLE_5C(5,
		RisoConductor.L1_G,
		RisoConductor.L2_G,
		RisoConductor.L3_G,
		RisoConductor.N_G,
		RisoConductor.PE_G
	);
	
		
	private int cableCode;
	private RisoConductor[] conductors;
		
	/**
	 * The codes 6, 0, 3, 1, 4, 2 and 5 are all distinct, so the linear search in fromCode finds at
	 * most one match.
	 */
	private static CableType[] allCables = {
		CABLE_2W, CABLE_3W, CABLE_3C, CABLE_4W, CABLE_4C, CABLE_5W, CABLE_5C
	};
	
	public static CableType fromCode(int code) {
		for (CableType ct : allCables) {
			if (ct.getCableCode() == code) return ct;
		}
		
		// Any code other than 0 to 6 ends up here.
		throw new IllegalArgumentException("Unsupported RISO cable type!");
	}
	
	CableType(int cableCode, RisoConductor... conductors) {
		this.cableCode = cableCode;
		this.conductors = conductors;
	}
	
	public RisoConductor[] getConductors() {
		return this.conductors;
	}
	
	public List<RisoConductor> getConductorList() {
		// A fixed-size list view over the same array.
		return Arrays.asList(this.conductors);
	}

	public int getCableCode() {
		return cableCode;
	}	
}
