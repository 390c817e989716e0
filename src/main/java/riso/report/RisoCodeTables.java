/*
 * Holds the code lists that each RisoConductor constant returns: for every conductor, an
 * eleven-entry main list and a seven-entry summary list.
 */
package riso.report;

public class RisoCodeTables {
	/**
	 * In offset order, entry i is the float that Riso2wReport reads at 0x2C + 4*i, so 2032 at i =
	 * 10 comes from 0x54.
	 */
	static final int[] riso2wMainCodes = {2022, 2023, 2024, 2025, 2026, 2027, 2028, 2029, 2030, 2031, 2032};
	/**
	 * Matches the reads in Riso2wReport: 2033 is a bit range of 0x0C; 2034 and 2035 come from
	 * 0x20; 2037, 6668 and 2038 are bits 4, 14 and 24 of 0x24; and 2039 is bit 2 of 0x28.
	 */
	static final int[] riso2wSummaryCodes = {2033, 2034, 2035, 2037, 6668, 2038, 2039};


	/**
	 * Every conductor table has the same shape. The main list ends with six consecutive codes, and
	 * the fifth summary entry is one of 6671 to 6685, each used by exactly one conductor; the
	 * two-wire table has 6668 in that place.
	 */
	static final int[] npeMainCodes = {374, 376, 384, 388, 392, 1119, 1120, 1121, 1122, 1123, 1124};
	static final int[] npeSummaryCodes = {1125, 1118, 381, 383, 6671, 1126, 1127};

	static final int[] l1gMainCodes = {594, 595, 596, 597, 598, 1053, 1054, 1055, 1056, 1057, 1058};
	static final int[] l1gSummaryCodes = {1059, 1048, 602, 601, 6681, 1060, 1061};

	static final int[] l2gMainCodes = {603, 604, 605, 606, 607, 1067, 1068, 1069, 1070, 1071, 1072};
	static final int[] l2gSummaryCodes = {1073, 1062, 611, 610, 6682, 1074, 1075};

	static final int[] l3gMainCodes = {612, 613, 614, 615, 616, 1081, 1082, 1083, 1084, 1085, 1086};
	static final int[] l3gSummaryCodes = {1087, 1076, 620, 619, 6683, 1088, 1089};

	static final int[] ngMainCodes = {630, 631, 632, 633, 634, 1095, 1096, 1097, 1098, 1099, 1100};
	static final int[] ngSummaryCodes = {1101, 1090, 638, 637, 6684, 1102, 1103};

	static final int[] pegMainCodes = {639, 640, 641, 642, 643, 1109, 1110, 1111, 1112, 1113, 1114};
	static final int[] pegSummaryCodes = {1115, 1104, 647, 646, 6685, 1116, 1117};


	static final int[] l1nMainCodes = {462, 464, 472, 476, 480, 1131, 1132, 1133, 1134, 1135, 1136};
	static final int[] l1nSummaryCodes = {1137, 1128, 469, 471, 6680, 1138, 1139};

	static final int[] l2nMainCodes = {484, 486, 494, 498, 502, 1155, 1156, 1157, 1158, 1159, 1160};
	static final int[] l2nSummaryCodes = {1161, 1152, 491, 493, 6679, 1162, 1163};

	static final int[] l3nMainCodes = {506, 508, 516, 520, 524, 1167, 1168, 1169, 1170, 1171, 1172};
	static final int[] l3nSummaryCodes = {1173, 1164, 513, 515, 6678, 1174, 1175};

	static final int[] l1peMainCodes = {528, 530, 538, 542, 546, 1143, 1144, 1145, 1146, 1147, 1148};
	static final int[] l1peSummaryCodes = {1149, 1140, 535, 537, 6677, 1150, 1151};

	static final int[] l2peMainCodes = {550, 552, 560, 564, 568, 1215, 1216, 1217, 1218, 1219, 1220};
	static final int[] l2peSummaryCodes = {1221, 1212, 557, 559, 6676, 1222, 1223};

	/**
	 * Tables are tied to conductors by name only, and RisoConductor decides which pair belongs to
	 * which constant.
	 */
	static final int[] l1l2MainCodes = {396, 398, 406, 410, 414, 1179, 1180, 1181, 1182, 1183, 1184};
	static final int[] l1l2SummaryCodes = {1185, 1176, 403, 405, 6675, 1186, 1187};

	static final int[] l3peMainCodes = {572, 574, 582, 586, 590, 1227, 1228, 1229, 1230, 1231, 1232};
	static final int[] l3peSummaryCodes = {1233, 1224, 579, 581, 6674, 1234, 1235};

	static final int[] l1l3MainCodes = {418, 420, 428, 432, 436, 1191, 1192, 1193, 1194, 1195, 1196};
	static final int[] l1l3SummaryCodes = {1197, 1188, 425, 427, 6673, 1198, 1199};
	
	static final int[] l2l3MainCodes = {440, 442, 450, 454, 458, 1203, 1204, 1205, 1206, 1207, 1208};
	static final int[] l2l3SummaryCodes = {1209, 1200, 447, 449, 6672, 1210, 1211};
		
}
