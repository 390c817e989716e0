/*
 * Decodes text packed as consecutive 9-bit character codes in a byte array into a Java string.
 * decodeToString wraps the bytes in a BitSet, reads one 9-bit slice per character and looks each
 * code up in the static codeToChar table, stopping at a code of 0. The table is shared by all
 * callers and is filled lazily by initCodeTable on the first decode that has data, under a lock on
 * the table itself. The size helpers convert between character counts and byte counts at 9 bits
 * per character, and decode and charCount are thin delegates to the main methods.
 */
package app.data;

import app.bytes.BitUtils;
import java.util.BitSet;
import java.util.Hashtable;

public class NineBitTextCodec {
    /**
     * Maps each 9-bit code to its display character. It starts empty and is filled once by
     * initCodeTable, so its size doubles as the "already built" flag checked in decodeToString.
     * Hashtable methods are synchronized, so lookups after the fill need no extra lock.
     */
    private static Hashtable<Integer, Character> codeToChar = new Hashtable<>();

    /**
     * Bytes needed to hold count 9-bit codes, rounding the bit total up to whole bytes. Count 3
     * gives 27 bits, and 27 / 8 = 3 with 3 bits left over, so 4 bytes; count 8 gives exactly 72
     * bits and 9 bytes. The product 9 * count overflows int for counts above Integer.MAX_VALUE /
     * 9.
     */
    public static int bytesForCharCount(int count) {
        int bitsTotal = 9 * count;
        return bitsTotal / 8 + (bitsTotal % 8 > 0 ? 1 : 0);
    }

    /**
     * Whole 9-bit codes that fit in count bytes, rounding down so trailing bits that cannot form a
     * full code are ignored. 4 bytes give 32 / 9 = 3 codes with 5 spare bits, and 9 bytes give 8.
     * The product 8 * count overflows int above 268435455 bytes.
     */
    public static int charCountForBytes(int count) {
        return (8 * count) / 9;
    }

    /**
     * Gives the most codes decodeToString will read from data; unlike decodeToString, it throws
     * NullPointerException when data is null.
     */
    public static int charCount(byte[] data) {
        return charCountForBytes(data.length);
    }

    /**
     * Same result as decodeToString, including null for null or empty input.
     */
    public static String decode(byte[] data) {
        return decodeToString(data);
    }

    /**
     * Fills codeToChar with one entry per supported code. Codes 0 to 337 and 454 to 512 get
     * entries, while codes 338 to 453 get none, so a lookup of those returns null in
     * decodeToString. It must run once and only while the table is empty, which the size check
     * under the lock in decodeToString ensures.
     */
    private static void initCodeTable() {
        // Codes 0 to 3 all read as a space; code 0 itself never reaches a lookup because
        // decodeToString stops at it.
        codeToChar.put(0, ' ');
        codeToChar.put(1, ' ');
        codeToChar.put(2, ' ');
        codeToChar.put(3, ' ');
        // Codes 4 to 31 map to non-ASCII characters written as Unicode escapes.
        codeToChar.put(4, '\u25ae');
        codeToChar.put(5, '\u00c1');
        codeToChar.put(6, '\u00c4');
        codeToChar.put(7, '\u0104');
        codeToChar.put(8, '\u00c5');
        codeToChar.put(9, '\u0106');
        codeToChar.put(10, '\u010c');
        codeToChar.put(11, '\u00c7');
        codeToChar.put(12, '\u010e');
        codeToChar.put(13, '\u00c9');
        codeToChar.put(14, '\u011a');
        codeToChar.put(15, '\u0118');
        codeToChar.put(16, '\u011e');
        codeToChar.put(17, '\u00cd');
        codeToChar.put(18, '\u0130');
        codeToChar.put(19, '\u0141');
        codeToChar.put(20, '\u0143');
        codeToChar.put(21, '\u0147');
        codeToChar.put(22, '\u00d1');
        codeToChar.put(23, '\u00d3');
        codeToChar.put(24, '\u00d6');
        codeToChar.put(25, '\u00da');
        codeToChar.put(26, '\u0158');
        codeToChar.put(27, '\u015a');
        codeToChar.put(28, '\u0160');
        codeToChar.put(29, '\u015e');
        codeToChar.put(30, '\u0164');
        codeToChar.put(31, '\u00dc');
        // From 32 to 126 each code maps to the ASCII character with the same value, so plain ASCII
        // text keeps its byte values as codes.
        codeToChar.put(32, ' ');
        codeToChar.put(33, '!');
        codeToChar.put(34, '\"');
        codeToChar.put(35, '#');
        codeToChar.put(36, '$');
        codeToChar.put(37, '%');
        codeToChar.put(38, '&');
        codeToChar.put(39, '\'');
        codeToChar.put(40, '(');
        codeToChar.put(41, ')');
        codeToChar.put(42, '*');
        codeToChar.put(43, '+');
        codeToChar.put(44, ',');
        codeToChar.put(45, '-');
        codeToChar.put(46, '.');
        codeToChar.put(47, '/');
        codeToChar.put(48, '0');
        codeToChar.put(49, '1');
        codeToChar.put(50, '2');
        codeToChar.put(51, '3');
        codeToChar.put(52, '4');
        codeToChar.put(53, '5');
        codeToChar.put(54, '6');
        codeToChar.put(55, '7');
        codeToChar.put(56, '8');
        codeToChar.put(57, '9');
        codeToChar.put(58, ':');
        codeToChar.put(59, ';');
        codeToChar.put(60, '<');
        codeToChar.put(61, '=');
        codeToChar.put(62, '>');
        codeToChar.put(63, '?');
        codeToChar.put(64, '@');
        codeToChar.put(65, 'A');
        codeToChar.put(66, 'B');
        codeToChar.put(67, 'C');
        codeToChar.put(68, 'D');
        codeToChar.put(69, 'E');
        codeToChar.put(70, 'F');
        codeToChar.put(71, 'G');
        codeToChar.put(72, 'H');
        codeToChar.put(73, 'I');
        codeToChar.put(74, 'J');
        codeToChar.put(75, 'K');
        codeToChar.put(76, 'L');
        codeToChar.put(77, 'M');
        codeToChar.put(78, 'N');
        codeToChar.put(79, 'O');
        codeToChar.put(80, 'P');
        codeToChar.put(81, 'Q');
        codeToChar.put(82, 'R');
        codeToChar.put(83, 'S');
        codeToChar.put(84, 'T');
        codeToChar.put(85, 'U');
        codeToChar.put(86, 'V');
        codeToChar.put(87, 'W');
        codeToChar.put(88, 'X');
        codeToChar.put(89, 'Y');
        codeToChar.put(90, 'Z');
        codeToChar.put(91, '[');
        codeToChar.put(92, '\\');
        codeToChar.put(93, ']');
        codeToChar.put(94, '^');
        codeToChar.put(95, '_');
        codeToChar.put(96, '`');
        codeToChar.put(97, 'a');
        codeToChar.put(98, 'b');
        codeToChar.put(99, 'c');
        codeToChar.put(100, 'd');
        codeToChar.put(101, 'e');
        codeToChar.put(102, 'f');
        codeToChar.put(103, 'g');
        codeToChar.put(104, 'h');
        codeToChar.put(105, 'i');
        codeToChar.put(106, 'j');
        codeToChar.put(107, 'k');
        codeToChar.put(108, 'l');
        codeToChar.put(109, 'm');
        codeToChar.put(110, 'n');
        codeToChar.put(111, 'o');
        codeToChar.put(112, 'p');
        codeToChar.put(113, 'q');
        codeToChar.put(114, 'r');
        codeToChar.put(115, 's');
        codeToChar.put(116, 't');
        codeToChar.put(117, 'u');
        codeToChar.put(118, 'v');
        codeToChar.put(119, 'w');
        codeToChar.put(120, 'x');
        codeToChar.put(121, 'y');
        codeToChar.put(122, 'z');
        codeToChar.put(123, '{');
        codeToChar.put(124, '|');
        codeToChar.put(125, '}');
        codeToChar.put(126, '~');
        // From 127 onward the codes no longer follow ASCII values; each is mapped to a character
        // given by a Unicode escape.
        codeToChar.put(127, '\u016e');
        codeToChar.put(128, '\u00dd');
        codeToChar.put(129, '\u0179');
        codeToChar.put(130, '\u017d');
        codeToChar.put(131, '\u017b');
        codeToChar.put(132, '\u00e1');
        codeToChar.put(133, '\u00e4');
        codeToChar.put(134, '\u0105');
        codeToChar.put(135, '\u00e5');
        codeToChar.put(136, '\u0107');
        codeToChar.put(137, '\u010d');
        codeToChar.put(138, '\u00e7');
        codeToChar.put(139, '\u010f');
        codeToChar.put(140, '\u00e9');
        codeToChar.put(141, '\u011b');
        codeToChar.put(142, '\u0119');
        codeToChar.put(143, '\u011f');
        codeToChar.put(144, '\u00ed');
        codeToChar.put(145, '\u0131');
        codeToChar.put(146, '\u0142');
        codeToChar.put(147, '\u0144');
        codeToChar.put(148, '\u0148');
        codeToChar.put(149, '\u00f1');
        codeToChar.put(150, '\u00f3');
        codeToChar.put(151, '\u00f6');
        codeToChar.put(152, '\u0159');
        codeToChar.put(153, '\u015b');
        codeToChar.put(154, '\u0161');
        codeToChar.put(155, '\u015f');
        codeToChar.put(156, '\u0165');
        codeToChar.put(157, '\u00fa');
        codeToChar.put(158, '\u00fc');
        codeToChar.put(159, '\u016f');
        codeToChar.put(160, '\u00fd');
        codeToChar.put(161, '\u017a');
        codeToChar.put(162, '\u017e');
        codeToChar.put(163, '\u017c');
        codeToChar.put(164, '\u00a1');
        codeToChar.put(165, '\u00bf');
        // Several codes, such as 166 to 168 and 182 to 247, have no character of their own here
        // and decode to a space, so distinct input codes can yield identical output.
        codeToChar.put(166, ' ');
        codeToChar.put(167, ' ');
        codeToChar.put(168, ' ');
        codeToChar.put(169, '\u260e');
        codeToChar.put(170, '\u25ba');
        codeToChar.put(171, '\u25c4');
        codeToChar.put(172, '\u25b2');
        codeToChar.put(173, '\u25bc');
        codeToChar.put(174, '\u00b0');
        codeToChar.put(175, '\u00ae');
        codeToChar.put(176, '\u00a9');
        codeToChar.put(177, '\u00b1');
        codeToChar.put(178, '\u03c6');
        codeToChar.put(179, '\u03bc');
        codeToChar.put(180, '\u0394');
        codeToChar.put(181, '\u03a9');
        codeToChar.put(182, ' ');
        codeToChar.put(183, ' ');
        codeToChar.put(184, ' ');
        codeToChar.put(185, ' ');
        codeToChar.put(186, ' ');
        codeToChar.put(187, ' ');
        codeToChar.put(188, ' ');
        codeToChar.put(189, ' ');
        codeToChar.put(190, ' ');
        codeToChar.put(191, ' ');
        codeToChar.put(192, ' ');
        codeToChar.put(193, ' ');
        codeToChar.put(194, ' ');
        codeToChar.put(195, ' ');
        codeToChar.put(196, ' ');
        codeToChar.put(197, ' ');
        codeToChar.put(198, ' ');
        codeToChar.put(199, ' ');
        codeToChar.put(200, ' ');
        codeToChar.put(201, ' ');
        codeToChar.put(202, ' ');
        codeToChar.put(203, ' ');
        codeToChar.put(204, ' ');
        codeToChar.put(205, ' ');
        codeToChar.put(206, ' ');
        codeToChar.put(207, ' ');
        codeToChar.put(208, ' ');
        codeToChar.put(209, ' ');
        codeToChar.put(210, ' ');
        codeToChar.put(211, ' ');
        codeToChar.put(212, ' ');
        codeToChar.put(213, ' ');
        codeToChar.put(214, ' ');
        codeToChar.put(215, ' ');
        codeToChar.put(216, ' ');
        codeToChar.put(217, ' ');
        codeToChar.put(218, ' ');
        codeToChar.put(219, ' ');
        codeToChar.put(220, ' ');
        codeToChar.put(221, ' ');
        codeToChar.put(222, ' ');
        codeToChar.put(223, ' ');
        codeToChar.put(224, ' ');
        codeToChar.put(225, ' ');
        codeToChar.put(226, ' ');
        codeToChar.put(227, ' ');
        codeToChar.put(228, ' ');
        codeToChar.put(229, ' ');
        codeToChar.put(230, ' ');
        codeToChar.put(231, ' ');
        codeToChar.put(232, ' ');
        codeToChar.put(233, ' ');
        codeToChar.put(234, ' ');
        codeToChar.put(235, ' ');
        codeToChar.put(236, ' ');
        codeToChar.put(237, ' ');
        codeToChar.put(238, ' ');
        codeToChar.put(239, ' ');
        codeToChar.put(240, ' ');
        codeToChar.put(241, ' ');
        codeToChar.put(242, ' ');
        codeToChar.put(243, ' ');
        codeToChar.put(244, ' ');
        codeToChar.put(245, ' ');
        codeToChar.put(246, ' ');
        codeToChar.put(247, ' ');
        codeToChar.put(248, '\u043a');
        codeToChar.put(249, '\u043c');
        codeToChar.put(250, '\u0411');
        codeToChar.put(251, '\u0413');
        codeToChar.put(252, '\u0414');
        codeToChar.put(253, '\u0416');
        codeToChar.put(254, '\u0417');
        codeToChar.put(255, '\u0418');
        codeToChar.put(256, ' ');
        codeToChar.put(257, ' ');
        codeToChar.put(258, ' ');
        codeToChar.put(259, ' ');
        codeToChar.put(260, '\u0419');
        codeToChar.put(261, '\u041b');
        codeToChar.put(262, '\u041f');
        codeToChar.put(263, '\u0423');
        codeToChar.put(264, '\u0424');
        codeToChar.put(265, '\u0426');
        codeToChar.put(266, '\u0427');
        codeToChar.put(267, '\u0428');
        codeToChar.put(268, '\u0429');
        codeToChar.put(269, '\u042a');
        codeToChar.put(270, '\u042b');
        codeToChar.put(271, '\u042c');
        codeToChar.put(272, '\u042d');
        codeToChar.put(273, '\u042e');
        codeToChar.put(274, '\u042f');
        codeToChar.put(275, '\u0401');
        codeToChar.put(276, '\u0431');
        codeToChar.put(277, '\u0432');
        codeToChar.put(278, '\u0433');
        codeToChar.put(279, '\u0434');
        codeToChar.put(280, '\u0436');
        codeToChar.put(281, '\u0437');
        codeToChar.put(282, '\u0438');
        codeToChar.put(283, '\u0439');
        codeToChar.put(284, '\u043b');
        codeToChar.put(285, '\u043d');
        codeToChar.put(286, '\u043f');
        codeToChar.put(287, '\u0442');
        codeToChar.put(288, '\u0443');
        codeToChar.put(289, '\u0444');
        codeToChar.put(290, '\u0446');
        codeToChar.put(291, '\u0447');
        codeToChar.put(292, '\u0448');
        codeToChar.put(293, '\u0449');
        codeToChar.put(294, '\u044a');
        codeToChar.put(295, '\u044b');
        codeToChar.put(296, '\u044c');
        codeToChar.put(297, '\u044d');
        codeToChar.put(298, '\u044e');
        codeToChar.put(299, '\u044f');
        codeToChar.put(300, '\u0451');
        codeToChar.put(301, '\u0384');
        codeToChar.put(302, '\u0398');
        codeToChar.put(303, '\u039b');
        codeToChar.put(304, '\u039e');
        codeToChar.put(305, '\u03a3');
        codeToChar.put(306, '\u03a8');
        codeToChar.put(307, '\u03b1');
        codeToChar.put(308, '\u03b2');
        codeToChar.put(309, '\u03b3');
        codeToChar.put(310, '\u03b4');
        codeToChar.put(311, '\u03b5');
        codeToChar.put(312, '\u03b6');
        codeToChar.put(313, '\u03b7');
        codeToChar.put(314, '\u03b8');
        codeToChar.put(315, '\u03b9');
        codeToChar.put(316, '\u03bb');
        codeToChar.put(317, '\u03be');
        codeToChar.put(318, '\u03c1');
        codeToChar.put(319, '\u03c2');
        codeToChar.put(320, '\u03c3');
        codeToChar.put(321, '\u03c5');
        codeToChar.put(322, '\u03c7');
        codeToChar.put(323, '\u03c8');
        codeToChar.put(324, '\u03c9');
        codeToChar.put(325, '\u03ac');
        codeToChar.put(326, '\u03ad');
        codeToChar.put(327, '\u03ae');
        codeToChar.put(328, '\u03af');
        codeToChar.put(329, '\u03cc');
        codeToChar.put(330, '\u03cd');
        codeToChar.put(331, '\u03ce');
        codeToChar.put(332, '\u0102');
        codeToChar.put(333, '\u0103');
        codeToChar.put(334, '\u00ce');
        codeToChar.put(335, '\u00ee');
        codeToChar.put(336, '\u021a');
        codeToChar.put(337, '\u021b');
        // The table jumps from 337 to 454. Any code in between is absent, so the get in
        // decodeToString returns null and the char unboxing throws, which the catch there absorbs.
        codeToChar.put(454, ' ');
        codeToChar.put(455, '\u0163');
        codeToChar.put(456, '\u0219');
        codeToChar.put(457, '\u00e2');
        codeToChar.put(458, '\u0162');
        codeToChar.put(459, '\u0218');
        codeToChar.put(460, '\u00c2');
        codeToChar.put(461, '\u00ba');
        codeToChar.put(462, '\u03c4');
        codeToChar.put(463, '\u03c0');
        codeToChar.put(464, '\u03bf');
        codeToChar.put(465, '\u03bd');
        codeToChar.put(466, '\u03ba');
        codeToChar.put(467, '\u03a7');
        codeToChar.put(468, '\u03a6');
        codeToChar.put(469, '\u03a5');
        codeToChar.put(470, '\u03a4');
        codeToChar.put(471, '\u03a1');
        codeToChar.put(472, '\u03a0');
        codeToChar.put(473, '\u039f');
        codeToChar.put(474, '\u039d');
        codeToChar.put(475, '\u039c');
        codeToChar.put(476, '\u039a');
        codeToChar.put(477, '\u0399');
        codeToChar.put(478, '\u0397');
        codeToChar.put(479, '\u0396');
        codeToChar.put(480, '\u0395');
        codeToChar.put(481, '\u0393');
        codeToChar.put(482, '\u0392');
        codeToChar.put(483, '\u0391');
        codeToChar.put(484, '\u0445');
        codeToChar.put(485, '\u0441');
        codeToChar.put(486, '\u0440');
        codeToChar.put(487, '\u043e');
        codeToChar.put(488, '\u0435');
        codeToChar.put(489, '\u0430');
        codeToChar.put(490, '\u0425');
        codeToChar.put(491, '\u0422');
        codeToChar.put(492, '\u0421');
        codeToChar.put(493, '\u0420');
        codeToChar.put(494, '\u041e');
        codeToChar.put(495, '\u041d');
        codeToChar.put(496, '\u041c');
        codeToChar.put(497, '\u041a');
        codeToChar.put(498, '\u0415');
        codeToChar.put(499, '\u0412');
        codeToChar.put(500, '\u0410');
        // Codes 501 to 511, the top of the 9-bit range, decode to a space.
        codeToChar.put(501, ' ');
        codeToChar.put(502, ' ');
        codeToChar.put(503, ' ');
        codeToChar.put(504, ' ');
        codeToChar.put(505, ' ');
        codeToChar.put(506, ' ');
        codeToChar.put(507, ' ');
        codeToChar.put(508, ' ');
        codeToChar.put(509, ' ');
        codeToChar.put(510, ' ');
        codeToChar.put(511, ' ');
        codeToChar.put(512, ' ');
    }

    /**
     * Builds the string by reading codes in order until count codes are read or a terminator
     * appears. It returns null, not an empty string, when data is null or empty, but returns an
     * empty string when the first code is 0.
     */
    public static String decodeToString(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // The table is built here on the first call that has data to decode, and is not rebuilt
        // while it holds entries. The lock makes other threads wait until it is complete.
        synchronized (codeToChar) {
            if (codeToChar.size() == 0) {
                initCodeTable();
            }
        }
        // BitSet.valueOf numbers bits little-endian: bit k is bit k % 8, counted from the least
        // significant, of byte k / 8. Code i therefore occupies bits 9*i to 9*i+8 and may straddle
        // two bytes.
        BitSet bitset = BitSet.valueOf(data);
        // Limits reading to whole codes, so the spare bits at the end of the array are never read;
        // a 4-byte array yields 3 codes from bits 0 to 26.
        int count = charCount(data);
        // This is only an initial capacity; bytesForCharCount(count) is at least count, so the
        // builder need not grow for count characters.
        StringBuilder builder = new StringBuilder(bytesForCharCount(count));
        for (int i = 0; i < count; i++) {
            int offs = i * 9;
            // get(offs, offs + 9) copies the nine bits into a new BitSet starting at index 0, and
            // BitUtils.toInt turns that slice into the code value looked up below. Bits past the
            // end of the set read as zero.
            int charCode = BitUtils.toInt(bitset.get(offs, offs + 9));
            // A code of 0 ends the text early and everything after it is dropped, so the codes 72,
            // 0, 105 decode to "H".
            if (charCode == 0 || charCode == 512) {
                break;
            }
            else {
                // Code 32 appends a space directly, bypassing the table, with the same result the
                // table entry would give.
                if (charCode == 32) {
                    builder.append(" ");
                }
                else {
                    try {
                        // The explicit cast unboxes the Character from the table, so a code with
                        // no entry yields null and the unboxing throws NullPointerException.
                        builder.append((char) codeToChar.get(charCode));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return builder.toString();
    }
}
