/*
 * Names each conductor pair that a report can measure. Every constant supplies a measurement code,
 * a display label and two code tables from RisoCodeTables, plus three indices fixed at
 * construction. The per-conductor reports place each float at 0x1e4 + 4 × target index, and
 * CableType chooses which constants belong to each layout. Slot and source indices are stored and
 * returned but not otherwise used in this enum.
 */
package riso.report;

public enum RisoConductor {
	/**
	 * RISO_2W is the only conductor of CABLE_2W; its measurement code 2006 is the same code
	 * Riso2wCodeReport writes for the float at 0x1e4.
	 */
	RISO_2W(0, 0, 0) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.riso2wSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.riso2wMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2006;
		}
		
		@Override
		public String getLabel() {
			return "ISO";
		}
	},
	
	/**
	 * The G constants, L1_G to PE_G, use one number for all three indices (0 to 4) and take
	 * measurement codes 2017 to 2021 in declaration order.
	 */
	L1_G(0, 0, 0) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l1gSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l1gMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2017;
		}
		
		@Override
		public String getLabel() {
			return "L1-G";
		}
	},
	
	L2_G(1, 1, 1) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l2gSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l2gMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2018;
		}
		
		@Override
		public String getLabel() {
			return "L2-G";
		}
	},
	
	L3_G(2, 2, 2) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l3gSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l3gMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2019;
		}
		
		@Override
		public String getLabel() {
			return "L3-G";
		}
	},
	
	N_G(3, 3, 3) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.ngSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.ngMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2020;
		}
		
		@Override
		public String getLabel() {
			return "N-G";
		}
	},
	
	PE_G(4, 4, 4) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.pegSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.pegMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2021;
		}
		
		@Override
		public String getLabel() {
			return "PE-G";
		}
	},
	
	/**
	 * For wired pairs the three indices differ: L1_N has slot 1, source 0 and target 2, so its
	 * per-conductor float is at 0x1e4 + 8 = 0x1ec.
	 */
	L1_N(1, 0, 2) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l1nSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l1nMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2009;
		}
		
		@Override
		public String getLabel() {
			return "L1-N";
		}
	},	
	
	L1_PE(2, 1, 1) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l1peSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l1peMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2008;
		}
		
		@Override
		public String getLabel() {
			return "L1-PE";
		}
	},
	
	/**
	 * N_PE has target 0, so its float is the first slot, 0x1e4, in both the three-wire and the
	 * five-wire layouts.
	 */
	N_PE(0, 2, 0) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.npeSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.npeMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2007;
		}
		
		@Override
		public String getLabel() {
			return "N-PE";
		}
	},		
	
	L2_N(4, 3, 3) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l2nSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l2nMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2010;
		}
		
		@Override
		public String getLabel() {
			return "L2-N";
		}
	},
	
	/**
	 * L3_N has slot 8, while its source and target are both 4.
	 */
	L3_N(8, 4, 4) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l3nSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l3nMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2011;
		}
		
		@Override
		public String getLabel() {
			return "L3-N";
		}
	},
	
	/**
	 * L1_L2 has slot 3, while its source and target are both 5.
	 */
	L1_L2(3, 5, 5) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l1l2SummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l1l2MainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2012;
		}
		
		@Override
		public String getLabel() {
			return "L1-L2";
		}
	},
	
	L1_L3(6, 6, 6) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l1l3SummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l1l3MainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2013;
		}
		
		@Override
		public String getLabel() {
			return "L1-L3";
		}
	},
	
	L2_L3(7, 7, 7) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l2l3SummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l2l3MainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2014;
		}
		
		@Override
		public String getLabel() {
			return "L2-L3";
		}
	},
	
	/**
	 * L2_PE has slot 5, while its source and target are both 8.
	 */
	L2_PE(5, 8, 8) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l2peSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l2peMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2015;
		}
		
		@Override
		public String getLabel() {
			return "L2-PE";
		}
	},
	
	L3_PE(9, 9, 9) {
		@Override
		public int[] getSummaryCodes() {
			return RisoCodeTables.l3peSummaryCodes;
		}
		
		@Override
		public int[] getMainCodes() {
			return RisoCodeTables.l3peMainCodes;
		}

		@Override
		public int getMeasurementCode() {
			return 2016;
		}
		
		@Override
		public String getLabel() {
			return "L3-PE";
		}
	};
	
	
	/**
	 * Among the ten CABLE_5W conductors the slot indices are 0 to 9 with none repeated, and the
	 * five G conductors use 0 to 4. Numbers recur across groups: L1_G, N_PE and RISO_2W all use 0.
	 */
	private final int slotIndex;
	/**
	 * Source indices 0 to 9 follow the declaration order of the wired constants, from L1_N to
	 * L3_PE, while the G group reuses 0 to 4.
	 */
	private final int sourceIndex;
	/**
	 * In every CableType layout the target indices are distinct, so no two conductors of one cable
	 * read the same four-byte float; the highest, 9, maps to 0x208.
	 */
	private final int targetIndex;
	
	public int getTargetIndex() {
		return this.targetIndex;
	}
	
	public int getSourceIndex() {
		return this.sourceIndex;
	}
	
	public int getSlotIndex() {
		return this.slotIndex;
	}
	
	/**
	 * The arguments arrive in the order slot, source, target, and the per-conductor reports take
	 * their offsets from the third alone.
	 */
	RisoConductor(int slotIndex, int sourceIndex, int targetIndex) {
		this.slotIndex = slotIndex;
		this.sourceIndex = sourceIndex;
		this.targetIndex = targetIndex;
	}
	
    /**
     * Measurement codes 2006 to 2021 are each used once across the sixteen constants, and the
     * per-conductor reports store each float under this code.
     */
    public abstract int getMeasurementCode();
    /**
     * Labels spell the constant name with a hyphen (L1_PE gives L1-PE); RISO_2W alone returns ISO.
     */
    public abstract String getLabel();
	/**
	 * Each constant returns the same static arrays from RisoCodeTables on every call, so all
	 * callers share one array per conductor.
	 */
	public abstract int[] getSummaryCodes();
	/**
	 * Every main list has eleven entries, and every summary list has seven.
	 */
	public abstract int[] getMainCodes();
}
