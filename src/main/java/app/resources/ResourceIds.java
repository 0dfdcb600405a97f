/*
 * Holds fixed tables of integer attribute ids as public static final int arrays, plus int
 * constants that name positions inside some of those arrays. Every array is built once, in the
 * static initializer at the end of the class, when the class is first initialized. The position
 * constants are compile-time constants and need no initialization. A reader takes an array and,
 * where one exists, the matching INDEX constant to reach a single element. There are no methods,
 * and the only state is the set of array objects, which all readers share.
 */
package app.resources;

/**
 * Styleable attribute id arrays. Each array is named after the hex of its first and
 * last attribute id; each {@code *_INDEX_n} constant is position n in the array of
 * that name.
 */
public final class ResourceIds {
    /**
     * Two arrays begin with 2130968641 and end with 2130969831, so the hex pair cannot tell them
     * apart, and the LEN suffix carries the element count: this one holds 29 ids and its sibling
     * holds 6. They share five ids (2130968641, 2130968648, 2130969053, 2130969692 and
     * 2130969831), but not always at the same position. For example, 2130969053 is position 13
     * here and position 3 in the six-element array.
     */
    public static final int[] ATTRS_7F040041_7F0404E7_LEN29;
    /**
     * A one-element array is named by its only id, and 16842931 is 0x010100B3. The same id opens
     * three longer arrays, ATTRS_010100B3_7F040278, ATTRS_010100B3_01010181 and
     * ATTRS_010100B3_7F0404F0, and sits at position 0 in each.
     */
    public static final int[] ATTRS_010100B3;
    /**
     * Its single id, 16843071, is also the first element of ATTRS_0101013F_7F040122, so both
     * arrays yield it at position 0.
     */
    public static final int[] ATTRS_0101013F;
    /**
     * Zero-length array holding no ids. Its length is 0, a loop over it runs zero times, and any
     * indexed read throws ArrayIndexOutOfBoundsException. No INDEX constant refers to it.
     */
    public static final int[] ATTRS_NONE;
    /**
     * Sibling of the 29-element array above, with the same first and last id. 2130968791, at
     * position 2, is the only one of its six ids that the longer array lacks.
     */
    public static final int[] ATTRS_7F040041_7F0404E7_LEN6;
    public static final int[] ATTRS_7F04018A_7F040208;
    /**
     * This array, like many that follow, has no INDEX constants in this class, so nothing here
     * ties a position to a name. Reordering or inserting ids in such an array changes no constant,
     * but it does change what any literal position yields.
     */
    public static final int[] ATTRS_010100F2_7F04042C;
    /**
     * Holds the same six ids, in the same order, as ATTRS_0101011C_0101030D_COPY. Each field gets
     * its own array from a separate new expression, so a write through one is not visible through
     * the other, and == between the two is false. Comparing their contents needs Arrays.equals.
     */
    public static final int[] ATTRS_0101011C_0101030D;
    public static final int[] ATTRS_010100D0_01010199;
    /**
     * Starts with 16843161, which is also the only element of ATTRS_01010199 and the last element
     * of ATTRS_010100D0_01010199. The id sits at position 0, 0 and 1 in these three arrays, so a
     * position taken from one of them does not carry over to another.
     */
    public static final int[] ATTRS_01010199_0101044B;
    /**
     * Holds eight ids and has INDEX constants 0 through 7, one for every position. Worked case:
     * INDEX_3 picks 2130968948, and INDEX_7 picks 2130969677, which is 0x7F04044D, the id the name
     * ends with.
     */
    public static final int[] ATTRS_010100D4_7F04044D;
    /**
     * Each INDEX field is a static final int with a literal initializer, so the compiler copies
     * its value into every class that reads it. A changed value here reaches other classes only
     * after they are recompiled. The value must also stay below the array's length (8 for this
     * array), or a read throws ArrayIndexOutOfBoundsException.
     */
    public static final int ATTRS_010100D4_7F04044D_INDEX_0 = 0;
    public static final int ATTRS_010100D4_7F04044D_INDEX_1 = 1;
    public static final int ATTRS_010100D4_7F04044D_INDEX_2 = 2;
    public static final int ATTRS_010100D4_7F04044D_INDEX_3 = 3;
    public static final int ATTRS_010100D4_7F04044D_INDEX_4 = 4;
    public static final int ATTRS_010100D4_7F04044D_INDEX_5 = 5;
    public static final int ATTRS_010100D4_7F04044D_INDEX_6 = 6;
    public static final int ATTRS_010100D4_7F04044D_INDEX_7 = 7;
    /**
     * The name gives the first and last ids, not a complete range. The span 0x7F040447 to
     * 0x7F04044B covers five ids, but the array holds four and omits 2130969673 (0x7F040449).
     */
    public static final int[] ATTRS_7F040447_7F04044B;
    /**
     * Holds three consecutive ids, 2130969211 to 2130969213, so INDEX_0 through INDEX_2 each map
     * to 0x7F04027B plus the index. That arithmetic holds only because no id in the span is
     * missing.
     */
    public static final int[] ATTRS_7F04027B_7F04027D;
    public static final int ATTRS_7F04027B_7F04027D_INDEX_0 = 0;
    public static final int ATTRS_7F04027B_7F04027D_INDEX_1 = 1;
    public static final int ATTRS_7F04027B_7F04027D_INDEX_2 = 2;
    public static final int[] ATTRS_01010119_7F0404D9;
    public static final int[] ATTRS_01010142_7F0404D6;
    /**
     * Both ends of this name carry the 0x0101 prefix, and all seven ids lie between 16842804 and
     * 16843667. 16843667 is 0x01010393.
     */
    public static final int[] ATTRS_01010034_01010393;
    /**
     * Begins with 16842804, as do ATTRS_01010034_01010393, ATTRS_01010034_7F0404C1,
     * ATTRS_01010034_7F040286, ATTRS_01010034_7F040181 and ATTRS_01010034_7F04004A. The first half
     * of a name therefore never identifies an array on its own.
     */
    public static final int[] ATTRS_01010034_7F0404BC;
    /**
     * This long array has no INDEX constants. Its ids run from 16842839 (0x01010057) to 2130969901
     * (0x7F04052D), so a single element can be found here only by a literal position or by
     * searching the array for the id.
     */
    public static final int[] ATTRS_01010057_7F04052D;
    /**
     * Twelve ids with INDEX constants 0 to 11, a full set. Worked case: INDEX_6 picks 2130969068,
     * and INDEX_11 picks 2130969877, which is 0x7F040515.
     */
    public static final int[] ATTRS_7F040042_7F040515;
    public static final int ATTRS_7F040042_7F040515_INDEX_0 = 0;
    public static final int ATTRS_7F040042_7F040515_INDEX_1 = 1;
    public static final int ATTRS_7F040042_7F040515_INDEX_2 = 2;
    public static final int ATTRS_7F040042_7F040515_INDEX_3 = 3;
    public static final int ATTRS_7F040042_7F040515_INDEX_4 = 4;
    public static final int ATTRS_7F040042_7F040515_INDEX_5 = 5;
    public static final int ATTRS_7F040042_7F040515_INDEX_6 = 6;
    public static final int ATTRS_7F040042_7F040515_INDEX_7 = 7;
    public static final int ATTRS_7F040042_7F040515_INDEX_8 = 8;
    public static final int ATTRS_7F040042_7F040515_INDEX_9 = 9;
    public static final int ATTRS_7F040042_7F040515_INDEX_10 = 10;
    public static final int ATTRS_7F040042_7F040515_INDEX_11 = 11;
    public static final int[] ATTRS_01010139_7F0404FA;
    public static final int[] ATTRS_7F04004A_7F0403CC;
    public static final int[] ATTRS_01010140_7F040211;
    /**
     * Nineteen ids, but the INDEX constants stop at 17. Position 18 holds 2130969632 (0x7F040420,
     * the id in the name) and has no constant here. The first three ids carry the 0x0101 prefix,
     * so INDEX_3 is the first position that holds a 0x7F04 id, 2130968650.
     */
    public static final int[] ATTRS_0101011F_7F040420;
    public static final int ATTRS_0101011F_7F040420_INDEX_0 = 0;
    public static final int ATTRS_0101011F_7F040420_INDEX_1 = 1;
    public static final int ATTRS_0101011F_7F040420_INDEX_2 = 2;
    public static final int ATTRS_0101011F_7F040420_INDEX_3 = 3;
    public static final int ATTRS_0101011F_7F040420_INDEX_4 = 4;
    public static final int ATTRS_0101011F_7F040420_INDEX_5 = 5;
    public static final int ATTRS_0101011F_7F040420_INDEX_6 = 6;
    public static final int ATTRS_0101011F_7F040420_INDEX_7 = 7;
    public static final int ATTRS_0101011F_7F040420_INDEX_8 = 8;
    public static final int ATTRS_0101011F_7F040420_INDEX_9 = 9;
    public static final int ATTRS_0101011F_7F040420_INDEX_10 = 10;
    public static final int ATTRS_0101011F_7F040420_INDEX_11 = 11;
    public static final int ATTRS_0101011F_7F040420_INDEX_12 = 12;
    public static final int ATTRS_0101011F_7F040420_INDEX_13 = 13;
    public static final int ATTRS_0101011F_7F040420_INDEX_14 = 14;
    public static final int ATTRS_0101011F_7F040420_INDEX_15 = 15;
    public static final int ATTRS_0101011F_7F040420_INDEX_16 = 16;
    public static final int ATTRS_0101011F_7F040420_INDEX_17 = 17;
    /**
     * Single-id array holding 2130968619, which is 0x7F04002B.
     */
    public static final int[] ATTRS_7F04002B;
    public static final int[] ATTRS_0101013F_7F040122;
    /**
     * Forty-two ids, with INDEX constants for every position except 2 and 38. Position 2 holds
     * 16842904 and position 38 holds 2130969632. The constants around the gaps keep their true
     * positions (INDEX_3 is 3 and INDEX_39 is 39), so the gaps do not shift any other constant.
     * INDEX_41 picks the last id, 2130969793, which is 0x7F0404C1.
     */
    public static final int[] ATTRS_01010034_7F0404C1;
    public static final int ATTRS_01010034_7F0404C1_INDEX_0 = 0;
    public static final int ATTRS_01010034_7F0404C1_INDEX_1 = 1;
    public static final int ATTRS_01010034_7F0404C1_INDEX_3 = 3;
    public static final int ATTRS_01010034_7F0404C1_INDEX_4 = 4;
    public static final int ATTRS_01010034_7F0404C1_INDEX_5 = 5;
    public static final int ATTRS_01010034_7F0404C1_INDEX_6 = 6;
    public static final int ATTRS_01010034_7F0404C1_INDEX_7 = 7;
    public static final int ATTRS_01010034_7F0404C1_INDEX_8 = 8;
    public static final int ATTRS_01010034_7F0404C1_INDEX_9 = 9;
    public static final int ATTRS_01010034_7F0404C1_INDEX_10 = 10;
    public static final int ATTRS_01010034_7F0404C1_INDEX_11 = 11;
    public static final int ATTRS_01010034_7F0404C1_INDEX_12 = 12;
    public static final int ATTRS_01010034_7F0404C1_INDEX_13 = 13;
    public static final int ATTRS_01010034_7F0404C1_INDEX_14 = 14;
    public static final int ATTRS_01010034_7F0404C1_INDEX_15 = 15;
    public static final int ATTRS_01010034_7F0404C1_INDEX_16 = 16;
    public static final int ATTRS_01010034_7F0404C1_INDEX_17 = 17;
    public static final int ATTRS_01010034_7F0404C1_INDEX_18 = 18;
    public static final int ATTRS_01010034_7F0404C1_INDEX_19 = 19;
    public static final int ATTRS_01010034_7F0404C1_INDEX_20 = 20;
    public static final int ATTRS_01010034_7F0404C1_INDEX_21 = 21;
    public static final int ATTRS_01010034_7F0404C1_INDEX_22 = 22;
    public static final int ATTRS_01010034_7F0404C1_INDEX_23 = 23;
    public static final int ATTRS_01010034_7F0404C1_INDEX_24 = 24;
    public static final int ATTRS_01010034_7F0404C1_INDEX_25 = 25;
    public static final int ATTRS_01010034_7F0404C1_INDEX_26 = 26;
    public static final int ATTRS_01010034_7F0404C1_INDEX_27 = 27;
    public static final int ATTRS_01010034_7F0404C1_INDEX_28 = 28;
    public static final int ATTRS_01010034_7F0404C1_INDEX_29 = 29;
    public static final int ATTRS_01010034_7F0404C1_INDEX_30 = 30;
    public static final int ATTRS_01010034_7F0404C1_INDEX_31 = 31;
    public static final int ATTRS_01010034_7F0404C1_INDEX_32 = 32;
    public static final int ATTRS_01010034_7F0404C1_INDEX_33 = 33;
    public static final int ATTRS_01010034_7F0404C1_INDEX_34 = 34;
    public static final int ATTRS_01010034_7F0404C1_INDEX_35 = 35;
    public static final int ATTRS_01010034_7F0404C1_INDEX_36 = 36;
    public static final int ATTRS_01010034_7F0404C1_INDEX_37 = 37;
    public static final int ATTRS_01010034_7F0404C1_INDEX_39 = 39;
    public static final int ATTRS_01010034_7F0404C1_INDEX_40 = 40;
    public static final int ATTRS_01010034_7F0404C1_INDEX_41 = 41;
    /**
     * Seven ids with INDEX constants 0 to 6. ATTRS_7F0400A5_7F04042E shares two of them,
     * 2130969626 and 2130969646, but at other positions: 5 and 6 here, 1 and 2 there. An INDEX
     * constant of one array therefore does not pick the same id in the other.
     */
    public static final int[] ATTRS_7F0400A6_7F04042E;
    public static final int ATTRS_7F0400A6_7F04042E_INDEX_0 = 0;
    public static final int ATTRS_7F0400A6_7F04042E_INDEX_1 = 1;
    public static final int ATTRS_7F0400A6_7F04042E_INDEX_2 = 2;
    public static final int ATTRS_7F0400A6_7F04042E_INDEX_3 = 3;
    public static final int ATTRS_7F0400A6_7F04042E_INDEX_4 = 4;
    public static final int ATTRS_7F0400A6_7F04042E_INDEX_5 = 5;
    public static final int ATTRS_7F0400A6_7F04042E_INDEX_6 = 6;
    /**
     * Holds three ids from a span of four. 2130969093 (0x7F040205) is left out here and appears
     * instead in ATTRS_7F040201_7F040205.
     */
    public static final int[] ATTRS_7F040204_7F040207;
    /**
     * Only the two end ids, 2130968780 and 2130968783, are present, and the two ids between them
     * are not. INDEX_1 therefore picks 0x7F0400CF rather than the second id of the span.
     */
    public static final int[] ATTRS_7F0400CC_7F0400CF;
    public static final int ATTRS_7F0400CC_7F0400CF_INDEX_0 = 0;
    public static final int ATTRS_7F0400CC_7F0400CF_INDEX_1 = 1;
    /**
     * Three ids with INDEX constants 0 to 2. INDEX_1 picks 2130969457, which is also the only
     * element of ATTRS_7F040371.
     */
    public static final int[] ATTRS_7F0400CD_7F04041B;
    public static final int ATTRS_7F0400CD_7F04041B_INDEX_0 = 0;
    public static final int ATTRS_7F0400CD_7F04041B_INDEX_1 = 1;
    public static final int ATTRS_7F0400CD_7F04041B_INDEX_2 = 2;
    public static final int[] ATTRS_7F0400DB_7F0404E8;
    public static final int[] ATTRS_7F04023D_7F04023E;
    /**
     * Three 0x0101 ids followed by two 0x7F04 ids. Its first id, 16843173, also opens
     * ATTRS_010101A5_01010514 and appears at position 2 of ATTRS_01010155_7F04041D.
     */
    public static final int[] ATTRS_010101A5_7F04022D;
    public static final int[] ATTRS_01010107_7F040086;
    /**
     * Several arrays begin with 16842948, and the long ones share large runs of ids while
     * differing in membership. For example, 16843189 and 16843190 appear in
     * ATTRS_010100C4_7F040501 but not here. A position in one of these arrays therefore does not
     * hold the same id in another, and none of them has INDEX constants.
     */
    public static final int[] ATTRS_010100C4_7F04051B;
    /**
     * Ends at 2130969214 (0x7F04027E). The long siblings ATTRS_010100C4_7F04051B,
     * ATTRS_010100C4_7F040501 and ATTRS_010100C4_7F04038D also hold that id, but not as their last
     * element.
     */
    public static final int[] ATTRS_010100C4_7F04027E;
    public static final int[] ATTRS_7F040114_7F0403E3;
    public static final int[] ATTRS_010100C4_7F040501;
    public static final int[] ATTRS_7F04022C_7F04044C;
    public static final int[] ATTRS_010100B3_7F040278;
    public static final int[] ATTRS_7F040038_7F040388;
    public static final int[] ATTRS_7F040036_7F0404C8;
    /**
     * Its single id, 2130968948 (0x7F040174), also appears inside many larger arrays here.
     * Examples are position 12 of the 29-element array and position 3 of ATTRS_010100D4_7F04044D.
     */
    public static final int[] ATTRS_7F040174;
    public static final int[] ATTRS_7F0400DA_7F04042B;
    /**
     * Two consecutive ids. INDEX_0 picks 2130968664, which is also the only element of
     * ATTRS_7F040058. Reading each array at its own INDEX_0 yields the same value from two
     * different array objects.
     */
    public static final int[] ATTRS_7F040058_7F040059;
    public static final int ATTRS_7F040058_7F040059_INDEX_0 = 0;
    public static final int ATTRS_7F040058_7F040059_INDEX_1 = 1;
    /**
     * Seventeen ids, with INDEX constants for every position except 13 and 14, which hold
     * 2130969629 and 2130969632. Those same two ids also sit at positions without a constant in
     * ATTRS_010100D4_7F040451 and ATTRS_0101000E_7F04045F. INDEX_15 still means 15 and picks
     * 2130969639.
     */
    public static final int[] ATTRS_0101000E_7F040510;
    public static final int ATTRS_0101000E_7F040510_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F040510_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F040510_INDEX_2 = 2;
    public static final int ATTRS_0101000E_7F040510_INDEX_3 = 3;
    public static final int ATTRS_0101000E_7F040510_INDEX_4 = 4;
    public static final int ATTRS_0101000E_7F040510_INDEX_5 = 5;
    public static final int ATTRS_0101000E_7F040510_INDEX_6 = 6;
    public static final int ATTRS_0101000E_7F040510_INDEX_7 = 7;
    public static final int ATTRS_0101000E_7F040510_INDEX_8 = 8;
    public static final int ATTRS_0101000E_7F040510_INDEX_9 = 9;
    public static final int ATTRS_0101000E_7F040510_INDEX_10 = 10;
    public static final int ATTRS_0101000E_7F040510_INDEX_11 = 11;
    public static final int ATTRS_0101000E_7F040510_INDEX_12 = 12;
    public static final int ATTRS_0101000E_7F040510_INDEX_15 = 15;
    public static final int ATTRS_0101000E_7F040510_INDEX_16 = 16;
    public static final int[] ATTRS_7F040058;
    public static final int ATTRS_7F040058_INDEX_0 = 0;
    /**
     * Two ids far apart in the id space. INDEX_1 picks 2130969223, which is 0x7F040287.
     */
    public static final int[] ATTRS_7F040222_7F040287;
    public static final int ATTRS_7F040222_7F040287_INDEX_0 = 0;
    public static final int ATTRS_7F040222_7F040287_INDEX_1 = 1;
    /**
     * Seven consecutive ids, 0x7F0401C9 through 0x7F0401CF (2130969033 to 2130969039). The count
     * equals 0x1CF minus 0x1C9 plus one, which holds only because no id in the span is missing.
     */
    public static final int[] ATTRS_7F0401C9_7F0401CF;
    public static final int[] ATTRS_01010532_7F040506;
    /**
     * Three ids with a full set of INDEX constants. INDEX_2 picks 2130969044, which is 0x7F0401D4.
     */
    public static final int[] ATTRS_01010109_7F0401D4;
    public static final int ATTRS_01010109_7F0401D4_INDEX_0 = 0;
    public static final int ATTRS_01010109_7F0401D4_INDEX_1 = 1;
    public static final int ATTRS_01010109_7F0401D4_INDEX_2 = 2;
    public static final int[] ATTRS_0101019D_01010513;
    public static final int[] ATTRS_010101A5_01010514;
    public static final int[] ATTRS_7F04002E_7F04051D;
    public static final int[] ATTRS_7F0403C9_7F0403CF;
    public static final int[] ATTRS_0101031F_7F040501;
    /**
     * This array and ATTRS_0101031F_7F040522 both hold 21 ids and agree on the first 16, then
     * diverge. Position 16 holds 2130969887 here and 2130969886 there, and the last id is
     * 2130969891 here against 2130969890 there. A literal position past 15 therefore yields a
     * different id in each array.
     */
    public static final int[] ATTRS_0101031F_7F040523;
    public static final int[] ATTRS_7F04013B_7F0404FF;
    public static final int[] ATTRS_0101031F_7F040522;
    public static final int[] ATTRS_7F0401D5_7F04051A;
    public static final int[] ATTRS_010100C4_7F04038D;
    public static final int[] ATTRS_010100AF_7F040426;
    public static final int[] ATTRS_010100B3_01010181;
    public static final int[] ATTRS_7F040201_7F040205;
    /**
     * Two consecutive ids, 16843436 and 16843437, which are 0x010102AC and 0x010102AD.
     */
    public static final int[] ATTRS_010102AC_010102AD;
    /**
     * Four consecutive ids, 2130968643 to 2130968646, so position n holds 0x7F040043 plus n.
     */
    public static final int[] ATTRS_7F040043_7F040046;
    /**
     * Six consecutive ids, 2130969429 (0x7F040355) to 2130969434 (0x7F04035A), with no gap.
     */
    public static final int[] ATTRS_7F040355_7F04035A;
    /**
     * Single id 16843296, which is 0x01010220; INDEX_0 is its only valid index. The same id sits
     * at position 2 of ATTRS_010100DA_7F04051C.
     */
    public static final int[] ATTRS_01010220;
    public static final int ATTRS_01010220_INDEX_0 = 0;
    /**
     * Twenty-one ids. The INDEX constants skip positions 17 and 18, where 2130969629 and
     * 2130969632 sit. They resume with INDEX_19 and INDEX_20 for the last two ids, 2130969680 and
     * 2130969681 (0x7F040451).
     */
    public static final int[] ATTRS_010100D4_7F040451;
    public static final int ATTRS_010100D4_7F040451_INDEX_0 = 0;
    public static final int ATTRS_010100D4_7F040451_INDEX_1 = 1;
    public static final int ATTRS_010100D4_7F040451_INDEX_2 = 2;
    public static final int ATTRS_010100D4_7F040451_INDEX_3 = 3;
    public static final int ATTRS_010100D4_7F040451_INDEX_4 = 4;
    public static final int ATTRS_010100D4_7F040451_INDEX_5 = 5;
    public static final int ATTRS_010100D4_7F040451_INDEX_6 = 6;
    public static final int ATTRS_010100D4_7F040451_INDEX_7 = 7;
    public static final int ATTRS_010100D4_7F040451_INDEX_8 = 8;
    public static final int ATTRS_010100D4_7F040451_INDEX_9 = 9;
    public static final int ATTRS_010100D4_7F040451_INDEX_10 = 10;
    public static final int ATTRS_010100D4_7F040451_INDEX_11 = 11;
    public static final int ATTRS_010100D4_7F040451_INDEX_12 = 12;
    public static final int ATTRS_010100D4_7F040451_INDEX_13 = 13;
    public static final int ATTRS_010100D4_7F040451_INDEX_14 = 14;
    public static final int ATTRS_010100D4_7F040451_INDEX_15 = 15;
    public static final int ATTRS_010100D4_7F040451_INDEX_16 = 16;
    public static final int ATTRS_010100D4_7F040451_INDEX_19 = 19;
    public static final int ATTRS_010100D4_7F040451_INDEX_20 = 20;
    /**
     * Three ids with INDEX constants 0 to 2. Its last two ids are shared with the seven-element
     * ATTRS_7F0400A6_7F04042E, where they sit at positions 5 and 6 instead of 1 and 2.
     */
    public static final int[] ATTRS_7F0400A5_7F04042E;
    public static final int ATTRS_7F0400A5_7F04042E_INDEX_0 = 0;
    public static final int ATTRS_7F0400A5_7F04042E_INDEX_1 = 1;
    public static final int ATTRS_7F0400A5_7F04042E_INDEX_2 = 2;
    /**
     * Ten ids, with INDEX constants for every position except 0 and 5. Position 0 holds 16843277
     * (0x0101020D, the id the name begins with), and position 5 holds 2130969532. INDEX_9 picks
     * the last id, 2130969904 (0x7F040530).
     */
    public static final int[] ATTRS_0101020D_7F040530;
    public static final int ATTRS_0101020D_7F040530_INDEX_1 = 1;
    public static final int ATTRS_0101020D_7F040530_INDEX_2 = 2;
    public static final int ATTRS_0101020D_7F040530_INDEX_3 = 3;
    public static final int ATTRS_0101020D_7F040530_INDEX_4 = 4;
    public static final int ATTRS_0101020D_7F040530_INDEX_6 = 6;
    public static final int ATTRS_0101020D_7F040530_INDEX_7 = 7;
    public static final int ATTRS_0101020D_7F040530_INDEX_8 = 8;
    public static final int ATTRS_0101020D_7F040530_INDEX_9 = 9;
    /**
     * Ten ids with INDEX constants 0 to 9. Its first four ids, 16843191 to 16843194, also fill
     * positions 1 to 4 of ATTRS_010100D4_7F040451. The same id therefore has INDEX_0 here and
     * INDEX_1 there.
     */
    public static final int[] ATTRS_010101B7_7F040228;
    public static final int ATTRS_010101B7_7F040228_INDEX_0 = 0;
    public static final int ATTRS_010101B7_7F040228_INDEX_1 = 1;
    public static final int ATTRS_010101B7_7F040228_INDEX_2 = 2;
    public static final int ATTRS_010101B7_7F040228_INDEX_3 = 3;
    public static final int ATTRS_010101B7_7F040228_INDEX_4 = 4;
    public static final int ATTRS_010101B7_7F040228_INDEX_5 = 5;
    public static final int ATTRS_010101B7_7F040228_INDEX_6 = 6;
    public static final int ATTRS_010101B7_7F040228_INDEX_7 = 7;
    public static final int ATTRS_010101B7_7F040228_INDEX_8 = 8;
    public static final int ATTRS_010101B7_7F040228_INDEX_9 = 9;
    /**
     * Twelve ids with no INDEX constants. Like ATTRS_010100D4_7F040451, it ends with 2130969680
     * and 2130969681, so both names end in 7F040451 even though their first ids differ.
     */
    public static final int[] ATTRS_010101E5_7F040451;
    /**
     * Holds the same two ids as ATTRS_7F040085_7F040511_COPY, and the INDEX constants of the two
     * have equal values. Either pairing of array and index reads the same number, yet the arrays
     * are distinct objects that can be written separately. INDEX_1 picks 2130969873, which is also
     * the only element of ATTRS_7F040511.
     */
    public static final int[] ATTRS_7F040085_7F040511;
    public static final int ATTRS_7F040085_7F040511_INDEX_0 = 0;
    public static final int ATTRS_7F040085_7F040511_INDEX_1 = 1;
    public static final int[] ATTRS_7F040156_7F04015B;
    public static final int[] ATTRS_7F040085_7F040511_COPY;
    public static final int ATTRS_7F040085_7F040511_COPY_INDEX_0 = 0;
    public static final int ATTRS_7F040085_7F040511_COPY_INDEX_1 = 1;
    /**
     * Holds exactly 2130969629 and 2130969632, the two ids that several longer arrays here leave
     * without an INDEX constant. In this array they have INDEX_0 and INDEX_1.
     */
    public static final int[] ATTRS_7F04041D_7F040420;
    public static final int ATTRS_7F04041D_7F040420_INDEX_0 = 0;
    public static final int ATTRS_7F04041D_7F040420_INDEX_1 = 1;
    /**
     * This array and ATTRS_01010034_7F040286 differ only in their first id, 16843958 against
     * 16842804. Positions 1 and 2 hold 16844159 and 2130969222 in both, and the INDEX constants of
     * the two arrays have equal values.
     */
    public static final int[] ATTRS_010104B6_7F040286;
    public static final int ATTRS_010104B6_7F040286_INDEX_0 = 0;
    public static final int ATTRS_010104B6_7F040286_INDEX_1 = 1;
    public static final int ATTRS_010104B6_7F040286_INDEX_2 = 2;
    public static final int[] ATTRS_01010034_7F040286;
    public static final int ATTRS_01010034_7F040286_INDEX_0 = 0;
    public static final int ATTRS_01010034_7F040286_INDEX_1 = 1;
    public static final int ATTRS_01010034_7F040286_INDEX_2 = 2;
    public static final int[] ATTRS_7F0400CE_7F04022B;
    /**
     * Three ids with INDEX constants 0 to 2. INDEX_2 picks 2130969819, which is 0x7F0404DB.
     */
    public static final int[] ATTRS_7F0403B6_7F0404DB;
    public static final int ATTRS_7F0403B6_7F0404DB_INDEX_0 = 0;
    public static final int ATTRS_7F0403B6_7F0404DB_INDEX_1 = 1;
    public static final int ATTRS_7F0403B6_7F0404DB_INDEX_2 = 2;
    /**
     * Six ids, all carrying the 0x0101 prefix, ending at 16843232 (0x010101E0). There are no INDEX
     * constants.
     */
    public static final int[] ATTRS_0101000E_010101E0;
    public static final int[] ATTRS_01010002_7F0404EF;
    public static final int[] ATTRS_010100AE_7F040452;
    public static final int[] ATTRS_7F040390_7F040395;
    public static final int[] ATTRS_7F040030_7F0404FF;
    public static final int[] ATTRS_7F0403C0_7F0403C3;
    public static final int[] ATTRS_7F040034_7F040428;
    public static final int[] ATTRS_7F04014B_7F040238;
    /**
     * Three consecutive ids, 2130969730 to 2130969732, which are 0x7F040482 to 0x7F040484.
     */
    public static final int[] ATTRS_7F040482_7F040484;
    public static final int[] ATTRS_01010155_7F04041D;
    public static final int[] ATTRS_7F04004A_7F040386;
    public static final int[] ATTRS_7F0401DC_7F040387;
    public static final int[] ATTRS_010100B3_7F0404F0;
    public static final int[] ATTRS_7F0400CB_7F040481;
    public static final int[] ATTRS_7F040039_7F0404F3;
    public static final int[] ATTRS_01010176_7F0403C6;
    /**
     * Single-id array holding 2130969670, which is 0x7F040446.
     */
    public static final int[] ATTRS_7F040446;
    public static final int[] ATTRS_010100DC_7F04051B;
    /**
     * Single-id array holding 2130969457, so INDEX_0 is its only valid index. The same id is
     * INDEX_1 of ATTRS_7F0400CD_7F04041B.
     */
    public static final int[] ATTRS_7F040371;
    public static final int ATTRS_7F040371_INDEX_0 = 0;
    public static final int[] ATTRS_7F04038B_7F040513;
    public static final int[] ATTRS_7F0403C8_7F0403CE;
    public static final int[] ATTRS_010100C4_7F04043F;
    public static final int[] ATTRS_7F040209;
    /**
     * Single-id array holding 2130968671 (0x7F04005F), so INDEX_0 is its only valid index.
     */
    public static final int[] ATTRS_7F04005F;
    public static final int ATTRS_7F04005F_INDEX_0 = 0;
    public static final int[] ATTRS_010100DA_7F04051C;
    /**
     * Ten ids from the span 0x7F040127 to 0x7F040131, which holds eleven. 2130968876 (0x7F04012C)
     * is left out, so from INDEX_5 on the index no longer equals the id minus 2130968871. For
     * example, INDEX_5 picks 2130968877, six above the first id. The omitted id sits at position 8
     * of ATTRS_010100D4_7F040451.
     */
    public static final int[] ATTRS_7F040127_7F040131;
    public static final int ATTRS_7F040127_7F040131_INDEX_0 = 0;
    public static final int ATTRS_7F040127_7F040131_INDEX_1 = 1;
    public static final int ATTRS_7F040127_7F040131_INDEX_2 = 2;
    public static final int ATTRS_7F040127_7F040131_INDEX_3 = 3;
    public static final int ATTRS_7F040127_7F040131_INDEX_4 = 4;
    public static final int ATTRS_7F040127_7F040131_INDEX_5 = 5;
    public static final int ATTRS_7F040127_7F040131_INDEX_6 = 6;
    public static final int ATTRS_7F040127_7F040131_INDEX_7 = 7;
    public static final int ATTRS_7F040127_7F040131_INDEX_8 = 8;
    public static final int ATTRS_7F040127_7F040131_INDEX_9 = 9;
    public static final int[] ATTRS_7F04011C_7F040451;
    public static final int[] ATTRS_0101000E_7F0404F9;
    public static final int[] ATTRS_7F040431_7F040433;
    /**
     * Eight ids with INDEX constants 0 to 7. Only position 0, 16843039, carries the 0x0101 prefix.
     * INDEX_7 picks 2130969467, which is 0x7F04037B.
     */
    public static final int[] ATTRS_0101011F_7F04037B;
    public static final int ATTRS_0101011F_7F04037B_INDEX_0 = 0;
    public static final int ATTRS_0101011F_7F04037B_INDEX_1 = 1;
    public static final int ATTRS_0101011F_7F04037B_INDEX_2 = 2;
    public static final int ATTRS_0101011F_7F04037B_INDEX_3 = 3;
    public static final int ATTRS_0101011F_7F04037B_INDEX_4 = 4;
    public static final int ATTRS_0101011F_7F04037B_INDEX_5 = 5;
    public static final int ATTRS_0101011F_7F04037B_INDEX_6 = 6;
    public static final int ATTRS_0101011F_7F04037B_INDEX_7 = 7;
    public static final int[] ATTRS_010100B2_7F0403E7;
    public static final int[] ATTRS_010100D0_7F040113;
    /**
     * Same six ids as ATTRS_0101011C_0101030D, held in a separate array object created by its own
     * new expression.
     */
    public static final int[] ATTRS_0101011C_0101030D_COPY;
    /**
     * Single-id array holding 16843161, the id that also opens ATTRS_01010199_0101044B.
     */
    public static final int[] ATTRS_01010199;
    public static final int[] ATTRS_7F04014D;
    public static final int[] ATTRS_01010124_7F0404FC;
    /**
     * Single-id array holding 2130969873, the last id of both ATTRS_7F040085_7F040511 arrays.
     */
    public static final int[] ATTRS_7F040511;
    /**
     * Three ids, all with the 0x0101 prefix. INDEX_2 picks 16843087, which is 0x0101014F.
     */
    public static final int[] ATTRS_01010002_0101014F;
    public static final int ATTRS_01010002_0101014F_INDEX_0 = 0;
    public static final int ATTRS_01010002_0101014F_INDEX_1 = 1;
    public static final int ATTRS_01010002_0101014F_INDEX_2 = 2;
    /**
     * Twenty-six ids, all with INDEX constants. The span 0x7F040465 to 0x7F040480 holds
     * twenty-eight ids, but 2130969723 and 2130969725 are missing. As a result, INDEX_22 picks
     * 2130969724 and INDEX_25 picks 2130969728, not 0x7F040465 plus the index.
     */
    public static final int[] ATTRS_7F040465_7F040480;
    public static final int ATTRS_7F040465_7F040480_INDEX_0 = 0;
    public static final int ATTRS_7F040465_7F040480_INDEX_1 = 1;
    public static final int ATTRS_7F040465_7F040480_INDEX_2 = 2;
    public static final int ATTRS_7F040465_7F040480_INDEX_3 = 3;
    public static final int ATTRS_7F040465_7F040480_INDEX_4 = 4;
    public static final int ATTRS_7F040465_7F040480_INDEX_5 = 5;
    public static final int ATTRS_7F040465_7F040480_INDEX_6 = 6;
    public static final int ATTRS_7F040465_7F040480_INDEX_7 = 7;
    public static final int ATTRS_7F040465_7F040480_INDEX_8 = 8;
    public static final int ATTRS_7F040465_7F040480_INDEX_9 = 9;
    public static final int ATTRS_7F040465_7F040480_INDEX_10 = 10;
    public static final int ATTRS_7F040465_7F040480_INDEX_11 = 11;
    public static final int ATTRS_7F040465_7F040480_INDEX_12 = 12;
    public static final int ATTRS_7F040465_7F040480_INDEX_13 = 13;
    public static final int ATTRS_7F040465_7F040480_INDEX_14 = 14;
    public static final int ATTRS_7F040465_7F040480_INDEX_15 = 15;
    public static final int ATTRS_7F040465_7F040480_INDEX_16 = 16;
    public static final int ATTRS_7F040465_7F040480_INDEX_17 = 17;
    public static final int ATTRS_7F040465_7F040480_INDEX_18 = 18;
    public static final int ATTRS_7F040465_7F040480_INDEX_19 = 19;
    public static final int ATTRS_7F040465_7F040480_INDEX_20 = 20;
    public static final int ATTRS_7F040465_7F040480_INDEX_21 = 21;
    public static final int ATTRS_7F040465_7F040480_INDEX_22 = 22;
    public static final int ATTRS_7F040465_7F040480_INDEX_23 = 23;
    public static final int ATTRS_7F040465_7F040480_INDEX_24 = 24;
    public static final int ATTRS_7F040465_7F040480_INDEX_25 = 25;
    /**
     * Sixteen ids. The INDEX constants cover 0 to 10, 12 and 14, leaving positions 11, 13 and 15
     * unnamed; those hold 16844165, 2130969041 and 2130969788. INDEX_12 picks 2130969032, and
     * INDEX_14 picks 2130969733.
     */
    public static final int[] ATTRS_01010095_7F0404BC;
    public static final int ATTRS_01010095_7F0404BC_INDEX_0 = 0;
    public static final int ATTRS_01010095_7F0404BC_INDEX_1 = 1;
    public static final int ATTRS_01010095_7F0404BC_INDEX_2 = 2;
    public static final int ATTRS_01010095_7F0404BC_INDEX_3 = 3;
    public static final int ATTRS_01010095_7F0404BC_INDEX_4 = 4;
    public static final int ATTRS_01010095_7F0404BC_INDEX_5 = 5;
    public static final int ATTRS_01010095_7F0404BC_INDEX_6 = 6;
    public static final int ATTRS_01010095_7F0404BC_INDEX_7 = 7;
    public static final int ATTRS_01010095_7F0404BC_INDEX_8 = 8;
    public static final int ATTRS_01010095_7F0404BC_INDEX_9 = 9;
    public static final int ATTRS_01010095_7F0404BC_INDEX_10 = 10;
    public static final int ATTRS_01010095_7F0404BC_INDEX_12 = 12;
    public static final int ATTRS_01010095_7F0404BC_INDEX_14 = 14;
    /**
     * Single-id array holding 2130969783 (0x7F0404B7); INDEX_0 is its only valid index.
     */
    public static final int[] ATTRS_7F0404B7;
    public static final int ATTRS_7F0404B7_INDEX_0 = 0;
    /**
     * Sixty-five ids, the most of any array here that has INDEX constants. The constants cover 0
     * to 54 and 57 to 64. Positions 55 and 56 hold 2130969629 and 2130969632 and have no constant.
     * INDEX_64 picks 2130969695, which is 0x7F04045F.
     */
    public static final int[] ATTRS_0101000E_7F04045F;
    public static final int ATTRS_0101000E_7F04045F_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F04045F_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F04045F_INDEX_2 = 2;
    public static final int ATTRS_0101000E_7F04045F_INDEX_3 = 3;
    public static final int ATTRS_0101000E_7F04045F_INDEX_4 = 4;
    public static final int ATTRS_0101000E_7F04045F_INDEX_5 = 5;
    public static final int ATTRS_0101000E_7F04045F_INDEX_6 = 6;
    public static final int ATTRS_0101000E_7F04045F_INDEX_7 = 7;
    public static final int ATTRS_0101000E_7F04045F_INDEX_8 = 8;
    public static final int ATTRS_0101000E_7F04045F_INDEX_9 = 9;
    public static final int ATTRS_0101000E_7F04045F_INDEX_10 = 10;
    public static final int ATTRS_0101000E_7F04045F_INDEX_11 = 11;
    public static final int ATTRS_0101000E_7F04045F_INDEX_12 = 12;
    public static final int ATTRS_0101000E_7F04045F_INDEX_13 = 13;
    public static final int ATTRS_0101000E_7F04045F_INDEX_14 = 14;
    public static final int ATTRS_0101000E_7F04045F_INDEX_15 = 15;
    public static final int ATTRS_0101000E_7F04045F_INDEX_16 = 16;
    public static final int ATTRS_0101000E_7F04045F_INDEX_17 = 17;
    public static final int ATTRS_0101000E_7F04045F_INDEX_18 = 18;
    public static final int ATTRS_0101000E_7F04045F_INDEX_19 = 19;
    public static final int ATTRS_0101000E_7F04045F_INDEX_20 = 20;
    public static final int ATTRS_0101000E_7F04045F_INDEX_21 = 21;
    public static final int ATTRS_0101000E_7F04045F_INDEX_22 = 22;
    public static final int ATTRS_0101000E_7F04045F_INDEX_23 = 23;
    public static final int ATTRS_0101000E_7F04045F_INDEX_24 = 24;
    public static final int ATTRS_0101000E_7F04045F_INDEX_25 = 25;
    public static final int ATTRS_0101000E_7F04045F_INDEX_26 = 26;
    public static final int ATTRS_0101000E_7F04045F_INDEX_27 = 27;
    public static final int ATTRS_0101000E_7F04045F_INDEX_28 = 28;
    public static final int ATTRS_0101000E_7F04045F_INDEX_29 = 29;
    public static final int ATTRS_0101000E_7F04045F_INDEX_30 = 30;
    public static final int ATTRS_0101000E_7F04045F_INDEX_31 = 31;
    public static final int ATTRS_0101000E_7F04045F_INDEX_32 = 32;
    public static final int ATTRS_0101000E_7F04045F_INDEX_33 = 33;
    public static final int ATTRS_0101000E_7F04045F_INDEX_34 = 34;
    public static final int ATTRS_0101000E_7F04045F_INDEX_35 = 35;
    public static final int ATTRS_0101000E_7F04045F_INDEX_36 = 36;
    public static final int ATTRS_0101000E_7F04045F_INDEX_37 = 37;
    public static final int ATTRS_0101000E_7F04045F_INDEX_38 = 38;
    public static final int ATTRS_0101000E_7F04045F_INDEX_39 = 39;
    public static final int ATTRS_0101000E_7F04045F_INDEX_40 = 40;
    public static final int ATTRS_0101000E_7F04045F_INDEX_41 = 41;
    public static final int ATTRS_0101000E_7F04045F_INDEX_42 = 42;
    public static final int ATTRS_0101000E_7F04045F_INDEX_43 = 43;
    public static final int ATTRS_0101000E_7F04045F_INDEX_44 = 44;
    public static final int ATTRS_0101000E_7F04045F_INDEX_45 = 45;
    public static final int ATTRS_0101000E_7F04045F_INDEX_46 = 46;
    public static final int ATTRS_0101000E_7F04045F_INDEX_47 = 47;
    public static final int ATTRS_0101000E_7F04045F_INDEX_48 = 48;
    public static final int ATTRS_0101000E_7F04045F_INDEX_49 = 49;
    public static final int ATTRS_0101000E_7F04045F_INDEX_50 = 50;
    public static final int ATTRS_0101000E_7F04045F_INDEX_51 = 51;
    public static final int ATTRS_0101000E_7F04045F_INDEX_52 = 52;
    public static final int ATTRS_0101000E_7F04045F_INDEX_53 = 53;
    public static final int ATTRS_0101000E_7F04045F_INDEX_54 = 54;
    public static final int ATTRS_0101000E_7F04045F_INDEX_57 = 57;
    public static final int ATTRS_0101000E_7F04045F_INDEX_58 = 58;
    public static final int ATTRS_0101000E_7F04045F_INDEX_59 = 59;
    public static final int ATTRS_0101000E_7F04045F_INDEX_60 = 60;
    public static final int ATTRS_0101000E_7F04045F_INDEX_61 = 61;
    public static final int ATTRS_0101000E_7F04045F_INDEX_62 = 62;
    public static final int ATTRS_0101000E_7F04045F_INDEX_63 = 63;
    public static final int ATTRS_0101000E_7F04045F_INDEX_64 = 64;
    /**
     * Three ids. INDEX_0 picks 16842804, and INDEX_1 and INDEX_2 pick the consecutive ids
     * 2130968960 and 2130968961 (0x7F040181).
     */
    public static final int[] ATTRS_01010034_7F040181;
    public static final int ATTRS_01010034_7F040181_INDEX_0 = 0;
    public static final int ATTRS_01010034_7F040181_INDEX_1 = 1;
    public static final int ATTRS_01010034_7F040181_INDEX_2 = 2;
    /**
     * Positions 5 to 10 hold 2130968854 to 2130968859, the same run that fills positions 3 to 8 of
     * the 29-element array. There are no INDEX constants here.
     */
    public static final int[] ATTRS_010100AF_7F0404E6;
    /**
     * Seven 0x0101 ids followed by a single 0x7F04 id, 2130968650 (0x7F04004A), at position 7.
     * There are no INDEX constants.
     */
    public static final int[] ATTRS_01010034_7F04004A;
    public static final int[] ATTRS_01010320_7F0404FD;
    public static final int[] ATTRS_010100D0_7F040500;
    public static final int[] ATTRS_7F040113_7F040404;
    public static final int[] ATTRS_01010000_7F0404C6;
    public static final int[] ATTRS_010100D4_7F04004B;
    /**
     * Single-id array holding 16842948, the first id of several longer arrays named
     * ATTRS_010100C4_....
     */
    public static final int[] ATTRS_010100C4;
    /**
     * Three ids, the last two consecutive: 16842994 and 16842995 (0x010100F3).
     */
    public static final int[] ATTRS_010100D0_010100F3;

    static {
        // Each blank final array field declared above must be assigned exactly once in this
        // initializer, or the class does not compile. The assignments run in textual order when
        // the class is first initialized. Worked check of the naming: 2130968641 is 0x7F040041,
        // and 2130969831 is 0x7F0404E7.
        ATTRS_7F040041_7F0404E7_LEN29 = new int[]{2130968641, 2130968648, 2130968649, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858,
                2130968859, 2130968898, 2130968916, 2130968917, 2130968948, 2130969053, 2130969060, 2130969066,
                2130969067, 2130969071, 2130969090, 2130969111, 2130969241, 2130969527, 2130969575, 2130969583,
                2130969584, 2130969688, 2130969692, 2130969818, 2130969831};
        ATTRS_010100B3 = new int[]{16842931};
        ATTRS_0101013F = new int[]{16843071};
        ATTRS_NONE = new int[0];
        ATTRS_7F040041_7F0404E7_LEN6 = new int[]{2130968641, 2130968648, 2130968791, 2130969053, 2130969692, 2130969831};
        ATTRS_7F04018A_7F040208 = new int[]{2130968970, 2130969096};
        ATTRS_010100F2_7F04042C = new int[]{16842994, 2130968704, 2130968705, 2130969229, 2130969230, 2130969523, 2130969642, 2130969644};
        ATTRS_0101011C_0101030D = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        ATTRS_010100D0_01010199 = new int[]{16842960, 16843161};
        ATTRS_01010199_0101044B = new int[]{16843161, 16843849, 16843850, 16843851};
        ATTRS_010100D4_7F04044D = new int[]{16842964, 16843919, 16844096, 2130968948, 2130968971, 2130969219, 2130969220, 2130969677};
        ATTRS_7F040447_7F04044B = new int[]{2130969671, 2130969672, 2130969674, 2130969675};
        ATTRS_7F04027B_7F04027D = new int[]{2130969211, 2130969212, 2130969213};
        ATTRS_01010119_7F0404D9 = new int[]{16843033, 2130969662, 2130969816, 2130969817};
        ATTRS_01010142_7F0404D6 = new int[]{16843074, 2130969812, 2130969813, 2130969814};
        ATTRS_01010034_01010393 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        ATTRS_01010034_7F0404BC = new int[]{16842804, 2130968635, 2130968636, 2130968637, 2130968638, 2130968639, 2130968929, 2130968930,
                2130968931, 2130968932, 2130968934, 2130968935, 2130968936, 2130968937, 2130968952, 2130969000,
                2130969032, 2130969041, 2130969137, 2130969222, 2130969733, 2130969788};
        // Ids 2130968578 to 2130968590 run consecutively, then 2130968591 is skipped. Any edit to
        // this list moves every later element, and no constant here tracks those positions.
        ATTRS_01010057_7F04052D = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
                2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
                2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
                2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
                2130968609, 2130968610, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968634,
                2130968679, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968707, 2130968708,
                2130968740, 2130968749, 2130968804, 2130968805, 2130968806, 2130968808, 2130968809, 2130968810,
                2130968811, 2130968828, 2130968830, 2130968841, 2130968869, 2130968913, 2130968914, 2130968915,
                2130968919, 2130968924, 2130968941, 2130968942, 2130968945, 2130968946, 2130968947, 2130969066,
                2130969084, 2130969225, 2130969226, 2130969227, 2130969228, 2130969231, 2130969232, 2130969233,
                2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969552, 2130969553,
                2130969554, 2130969574, 2130969576, 2130969591, 2130969593, 2130969594, 2130969595, 2130969622,
                2130969623, 2130969624, 2130969625, 2130969654, 2130969655, 2130969699, 2130969756, 2130969758,
                2130969759, 2130969760, 2130969762, 2130969763, 2130969764, 2130969765, 2130969776, 2130969777,
                2130969833, 2130969834, 2130969836, 2130969837, 2130969878, 2130969892, 2130969893, 2130969894,
                2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901};
        ATTRS_7F040042_7F040515 = new int[]{2130968642, 2130968652, 2130968653, 2130968655, 2130968656, 2130968657, 2130969068, 2130969069,
                2130969469, 2130969533, 2130969876, 2130969877};
        ATTRS_01010139_7F0404FA = new int[]{16843065, 2130969058, 2130969091, 2130969482, 2130969635, 2130969637, 2130969845, 2130969848,
                2130969850};
        ATTRS_7F04004A_7F0403CC = new int[]{2130968650, 2130968948, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130969061,
                2130969526, 2130969545, 2130969547, 2130969548};
        ATTRS_01010140_7F040211 = new int[]{16843072, 2130969105};
        ATTRS_0101011F_7F040420 = new int[]{16843039, 16843040, 16843840, 2130968650, 2130968666, 2130968667, 2130968668, 2130968669,
                2130968670, 2130968672, 2130968673, 2130968674, 2130969048, 2130969545, 2130969547, 2130969548,
                2130969551, 2130969629, 2130969632};
        ATTRS_7F04002B = new int[]{2130968619};
        ATTRS_0101013F_7F040122 = new int[]{16843071, 16843072, 2130968718, 2130968719, 2130968720, 2130968722, 2130968723, 2130968724,
                2130968860, 2130968861, 2130968863, 2130968864, 2130968866};
        // The literal order fixes the positions that the INDEX constants name. For example,
        // inserting an id before 2130969793 would make INDEX_41 pick a different id while the
        // constant stays 41.
        ATTRS_01010034_7F0404C1 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968743, 2130968744,
                2130968747, 2130968748, 2130968750, 2130968751, 2130968752, 2130968754, 2130968755, 2130968756,
                2130968757, 2130968758, 2130968759, 2130968760, 2130968765, 2130968766, 2130968767, 2130968769,
                2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968962,
                2130969059, 2130969072, 2130969076, 2130969610, 2130969629, 2130969632, 2130969639, 2130969778,
                2130969793};
        ATTRS_7F0400A6_7F04042E = new int[]{2130968742, 2130968761, 2130968762, 2130968763, 2130969626, 2130969645, 2130969646};
        ATTRS_7F040204_7F040207 = new int[]{2130969092, 2130969094, 2130969095};
        ATTRS_7F0400CC_7F0400CF = new int[]{2130968780, 2130968783};
        ATTRS_7F0400CD_7F04041B = new int[]{2130968781, 2130969457, 2130969627};
        ATTRS_7F0400DB_7F0404E8 = new int[]{2130968795, 2130968796, 2130968797, 2130968867, 2130968973, 2130968974, 2130968975, 2130968976,
                2130968977, 2130968978, 2130968979, 2130968980, 2130968987, 2130969043, 2130969472, 2130969617,
                2130969619, 2130969678, 2130969818, 2130969820, 2130969821, 2130969828, 2130969832};
        ATTRS_7F04023D_7F04023E = new int[]{2130969149, 2130969150};
        ATTRS_010101A5_7F04022D = new int[]{16843173, 16843551, 16844359, 2130968620, 2130969133};
        ATTRS_01010107_7F040086 = new int[]{16843015, 2130968702, 2130968709, 2130968710};
        ATTRS_010100C4_7F04051B = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968624, 2130968625,
                2130968661, 2130968662, 2130968663, 2130968736, 2130968849, 2130968850, 2130968928, 2130969012,
                2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020,
                2130969021, 2130969022, 2130969023, 2130969024, 2130969026, 2130969027, 2130969028, 2130969029,
                2130969030, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157,
                2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165,
                2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
                2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181,
                2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
                2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969198,
                2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
                2130969209, 2130969214, 2130969517, 2130969518, 2130969560, 2130969567, 2130969572, 2130969585,
                2130969586, 2130969587, 2130969853, 2130969855, 2130969857, 2130969883};
        ATTRS_010100C4_7F04027E = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
                16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
                16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968661, 2130968662, 2130968663,
                2130968736, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968846, 2130968849,
                2130968850, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018,
                2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969026, 2130969027,
                2130969028, 2130969029, 2130969030, 2130969143, 2130969151, 2130969152, 2130969153, 2130969154,
                2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162,
                2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
                2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
                2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
                2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
                2130969195, 2130969196, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
                2130969204, 2130969205, 2130969206, 2130969209, 2130969210, 2130969214};
        ATTRS_7F040114_7F0403E3 = new int[]{2130968852, 2130969571};
        ATTRS_010100C4_7F040501 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968624, 2130968625, 2130968661, 2130968662, 2130968663, 2130968736, 2130968845, 2130968849,
                2130968850, 2130968912, 2130968928, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016,
                2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024,
                2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969151, 2130969152, 2130969153,
                2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161,
                2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969170,
                2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
                2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
                2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969193, 2130969194, 2130969195,
                2130969196, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
                2130969205, 2130969206, 2130969209, 2130969214, 2130969517, 2130969518, 2130969560, 2130969567,
                2130969572, 2130969587, 2130969855, 2130969857};
        ATTRS_7F04022C_7F04044C = new int[]{2130969132, 2130969676};
        ATTRS_010100B3_7F040278 = new int[]{16842931, 2130969146, 2130969147, 2130969148, 2130969197, 2130969207, 2130969208};
        ATTRS_7F040038_7F040388 = new int[]{2130968632, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968899,
                2130968900, 2130968901, 2130969480};
        ATTRS_7F040036_7F0404C8 = new int[]{2130968630, 2130968631, 2130968658, 2130968803, 2130968933, 2130969047, 2130969653, 2130969800};
        ATTRS_7F040174 = new int[]{2130968948};
        ATTRS_7F0400DA_7F04042B = new int[]{2130968794, 2130968948, 2130968981, 2130969059, 2130969639, 2130969643};
        ATTRS_7F040058_7F040059 = new int[]{2130968664, 2130968665};
        // The ids at positions 13 and 14 are the unnamed ones in this array. INDEX_12, which picks
        // 2130969610, and INDEX_15, which picks 2130969639, sit on either side of them.
        ATTRS_0101000E_7F040510 = new int[]{16842766, 2130968650, 2130968651, 2130968678, 2130968948, 2130968962, 2130968993, 2130968994,
                2130969059, 2130969070, 2130969471, 2130969582, 2130969610, 2130969629, 2130969632, 2130969639,
                2130969872};
        ATTRS_7F040058 = new int[]{2130968664};
        ATTRS_7F040222_7F040287 = new int[]{2130969122, 2130969223};
        ATTRS_7F0401C9_7F0401CF = new int[]{2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039};
        ATTRS_01010532_7F040506 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969031, 2130969040, 2130969041, 2130969042,
                2130969862};
        ATTRS_01010109_7F0401D4 = new int[]{16843017, 16843264, 2130969044};
        ATTRS_0101019D_01010513 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        ATTRS_010101A5_01010514 = new int[]{16843173, 16844052};
        ATTRS_7F04002E_7F04051D = new int[]{2130968622, 2130968675, 2130968696, 2130968868, 2130968889, 2130969085, 2130969086, 2130969087,
                2130969088, 2130969543, 2130969612, 2130969613, 2130969614, 2130969885};
        ATTRS_7F0403C9_7F0403CF = new int[]{2130969545, 2130969547, 2130969548, 2130969551};
        ATTRS_0101031F_7F040501 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130968891, 2130969045, 2130969517, 2130969519, 2130969853, 2130969855,
                2130969857};
        ATTRS_0101031F_7F040523 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968891, 2130969045, 2130969517, 2130969519, 2130969855, 2130969857, 2130969887,
                2130969888, 2130969889, 2130969890, 2130969891};
        ATTRS_7F04013B_7F0404FF = new int[]{2130968891, 2130968928, 2130969045, 2130969130, 2130969519, 2130969560, 2130969562, 2130969563,
                2130969564, 2130969565, 2130969647, 2130969855};
        ATTRS_0101031F_7F040522 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968891, 2130969045, 2130969517, 2130969519, 2130969855, 2130969857, 2130969886,
                2130969887, 2130969888, 2130969889, 2130969890};
        ATTRS_7F0401D5_7F04051A = new int[]{2130969045, 2130969519, 2130969520, 2130969521, 2130969535, 2130969537, 2130969538, 2130969859,
                2130969860, 2130969861, 2130969880, 2130969881, 2130969882};
        ATTRS_010100C4_7F04038D = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968661, 2130968662, 2130968663, 2130968736, 2130968849, 2130968850, 2130969151, 2130969152,
                2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160,
                2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168,
                2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176,
                2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184,
                2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
                2130969194, 2130969195, 2130969196, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202,
                2130969203, 2130969204, 2130969205, 2130969206, 2130969209, 2130969214, 2130969470, 2130969474,
                2130969481, 2130969485};
        ATTRS_010100AF_7F040426 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968917, 2130968922, 2130969477, 2130969638};
        ATTRS_010100B3_01010181 = new int[]{16842931, 16842996, 16842997, 16843137};
        ATTRS_7F040201_7F040205 = new int[]{2130969089, 2130969093};
        ATTRS_010102AC_010102AD = new int[]{16843436, 16843437};
        ATTRS_7F040043_7F040046 = new int[]{2130968643, 2130968644, 2130968645, 2130968646};
        ATTRS_7F040355_7F04035A = new int[]{2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434};
        ATTRS_01010220 = new int[]{16843296};
        ATTRS_010100D4_7F040451 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968650, 2130968651, 2130968876,
                2130968948, 2130969071, 2130969073, 2130969074, 2130969075, 2130969077, 2130969078, 2130969610,
                2130969629, 2130969632, 2130969680, 2130969681};
        ATTRS_7F0400A5_7F04042E = new int[]{2130968741, 2130969626, 2130969646};
        ATTRS_0101020D_7F040530 = new int[]{16843277, 2130968903, 2130968904, 2130968905, 2130968906, 2130969532, 2130969592, 2130969902,
                2130969903, 2130969904};
        ATTRS_010101B7_7F040228 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969103, 2130969115, 2130969116, 2130969123,
                2130969124, 2130969128};
        ATTRS_010101E5_7F040451 = new int[]{16843237, 2130968721, 2130968743, 2130968745, 2130968746, 2130968747, 2130969610, 2130969629,
                2130969632, 2130969673, 2130969680, 2130969681};
        ATTRS_7F040085_7F040511 = new int[]{2130968709, 2130969873};
        ATTRS_7F040156_7F04015B = new int[]{2130968918, 2130968920, 2130968921, 2130968923};
        // Uses a fresh new int[] with the same two values as ATTRS_7F040085_7F040511, so the two
        // fields never refer to one array object.
        ATTRS_7F040085_7F040511_COPY = new int[]{2130968709, 2130969873};
        ATTRS_7F04041D_7F040420 = new int[]{2130969629, 2130969632};
        ATTRS_010104B6_7F040286 = new int[]{16843958, 16844159, 2130969222};
        ATTRS_01010034_7F040286 = new int[]{16842804, 16844159, 2130969222};
        ATTRS_7F0400CE_7F04022B = new int[]{2130968782, 2130969131};
        ATTRS_7F0403B6_7F0404DB = new int[]{2130969526, 2130969689, 2130969819};
        ATTRS_0101000E_010101E0 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        ATTRS_01010002_7F0404EF = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968621, 2130968853,
                2130969077, 2130969078, 2130969534, 2130969636, 2130969839};
        ATTRS_010100AE_7F040452 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969581, 2130969682};
        ATTRS_7F040390_7F040395 = new int[]{2130969488, 2130969489, 2130969490, 2130969491, 2130969492, 2130969493};
        ATTRS_7F040030_7F0404FF = new int[]{2130968624, 2130968625, 2130968928, 2130969516, 2130969518, 2130969560, 2130969585, 2130969586,
                2130969587, 2130969855};
        ATTRS_7F0403C0_7F0403C3 = new int[]{2130969536, 2130969539};
        ATTRS_7F040034_7F040428 = new int[]{2130968628, 2130968890, 2130969143, 2130969494, 2130969517, 2130969640};
        ATTRS_7F04014B_7F040238 = new int[]{2130968907, 2130969144};
        ATTRS_7F040482_7F040484 = new int[]{2130969730, 2130969731, 2130969732};
        ATTRS_01010155_7F04041D = new int[]{16843093, 16843097, 16843173, 2130969428, 2130969629};
        ATTRS_7F04004A_7F040386 = new int[]{2130968650, 2130968948, 2130969101, 2130969102, 2130969107, 2130969108, 2130969112, 2130969113,
                2130969114, 2130969126, 2130969127, 2130969128, 2130969136, 2130969478};
        ATTRS_7F0401DC_7F040387 = new int[]{2130969052, 2130969110, 2130969479};
        ATTRS_010100B3_7F0404F0 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968681, 2130968920, 2130968921, 2130968939,
                2130968948, 2130969052, 2130969102, 2130969104, 2130969106, 2130969107, 2130969108, 2130969109,
                2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969125,
                2130969128, 2130969129, 2130969478, 2130969629, 2130969632, 2130969683, 2130969684, 2130969685,
                2130969686, 2130969840};
        ATTRS_7F0400CB_7F040481 = new int[]{2130968779, 2130969729};
        ATTRS_7F040039_7F0404F3 = new int[]{2130968633, 2130968925, 2130968926, 2130968927, 2130969221, 2130969466, 2130969473, 2130969522,
                2130969530, 2130969541, 2130969611, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661,
                2130969841, 2130969842, 2130969843};
        ATTRS_01010176_7F0403C6 = new int[]{16843126, 16843465, 2130969542};
        ATTRS_7F040446 = new int[]{2130969670};
        ATTRS_010100DC_7F04051B = new int[]{16842972, 16843551, 2130969185, 2130969517, 2130969883};
        ATTRS_7F040371 = new int[]{2130969457};
        ATTRS_7F04038B_7F040513 = new int[]{2130969483, 2130969875};
        ATTRS_7F0403C8_7F0403CE = new int[]{2130969544, 2130969550};
        ATTRS_010100C4_7F04043F = new int[]{16842948, 16842987, 16842993, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999,
                2130969145, 2130969605, 2130969652, 2130969663};
        ATTRS_7F040209 = new int[]{2130969097};
        ATTRS_7F04005F = new int[]{2130968671};
        ATTRS_010100DA_7F04051C = new int[]{16842970, 16843039, 16843296, 16843364, 2130968784, 2130968844, 2130968908, 2130969049,
                2130969079, 2130969142, 2130969588, 2130969589, 2130969620, 2130969621, 2130969687, 2130969696,
                2130969884};
        ATTRS_7F040127_7F040131 = new int[]{2130968871, 2130968872, 2130968873, 2130968874, 2130968875, 2130968877, 2130968878, 2130968879,
                2130968880, 2130968881};
        ATTRS_7F04011C_7F040451 = new int[]{2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130969629,
                2130969632, 2130969680, 2130969681};
        ATTRS_0101000E_7F0404F9 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969050, 2130969051, 2130969134, 2130969135,
                2130969801, 2130969802, 2130969803, 2130969804, 2130969805, 2130969809, 2130969810, 2130969811,
                2130969815, 2130969845, 2130969846, 2130969847, 2130969849};
        ATTRS_7F040431_7F040433 = new int[]{2130969649, 2130969650, 2130969651};
        ATTRS_0101011F_7F04037B = new int[]{16843039, 2130968612, 2130968626, 2130968647, 2130968650, 2130968651, 2130968948, 2130969467};
        ATTRS_010100B2_7F0403E7 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969575};
        ATTRS_010100D0_7F040113 = new int[]{16842960, 2130968851};
        ATTRS_0101011C_0101030D_COPY = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        ATTRS_01010199 = new int[]{16843161};
        ATTRS_7F04014D = new int[]{2130968909};
        ATTRS_01010124_7F0404FC = new int[]{16843044, 16843045, 16843074, 2130969641, 2130969656, 2130969697, 2130969698, 2130969700,
                2130969806, 2130969807, 2130969808, 2130969844, 2130969851, 2130969852};
        ATTRS_7F040511 = new int[]{2130969873};
        ATTRS_01010002_0101014F = new int[]{16842754, 16842994, 16843087};
        ATTRS_7F040465_7F040480 = new int[]{2130969701, 2130969702, 2130969703, 2130969704, 2130969705, 2130969706, 2130969707, 2130969708,
                2130969709, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969716,
                2130969717, 2130969718, 2130969719, 2130969720, 2130969721, 2130969722, 2130969724, 2130969726,
                2130969727, 2130969728};
        // 16843692 and 16844165, at positions 10 and 11, follow the run of smaller 0x0101 ids
        // 16842901 to 16843108. INDEX_10 names the first of them, and position 11 has no constant.
        ATTRS_01010095_7F0404BC = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969032, 2130969041, 2130969733, 2130969788};
        ATTRS_7F0404B7 = new int[]{2130969783};
        ATTRS_0101000E_7F04045F = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968685, 2130968686, 2130968687, 2130968688,
                2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968883,
                2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968954, 2130968955, 2130968956,
                2130968957, 2130968958, 2130968959, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967,
                2130968968, 2130968969, 2130968972, 2130969054, 2130969055, 2130969056, 2130969057, 2130969062,
                2130969063, 2130969064, 2130969065, 2130969555, 2130969556, 2130969557, 2130969558, 2130969559,
                2130969568, 2130969569, 2130969570, 2130969578, 2130969579, 2130969580, 2130969629, 2130969632,
                2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969693, 2130969694, 2130969695};
        ATTRS_01010034_7F040181 = new int[]{16842804, 2130968960, 2130968961};
        ATTRS_010100AF_7F0404E6 = new int[]{16842927, 16843072, 2130968703, 2130968792, 2130968793, 2130968854, 2130968855, 2130968856,
                2130968857, 2130968858, 2130968859, 2130969241, 2130969242, 2130969468, 2130969478, 2130969524,
                2130969525, 2130969575, 2130969688, 2130969690, 2130969691, 2130969818, 2130969822, 2130969823,
                2130969824, 2130969825, 2130969826, 2130969827, 2130969829, 2130969830};
        ATTRS_01010034_7F04004A = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968650};
        ATTRS_01010320_7F0404FD = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130969853};
        ATTRS_010100D0_7F040500 = new int[]{16842960, 2130968640, 2130968847, 2130968848, 2130968943, 2130969144, 2130969514, 2130969560,
                2130969664, 2130969854, 2130969856};
        ATTRS_7F040113_7F040404 = new int[]{2130968851, 2130969601, 2130969602, 2130969603, 2130969604};
        ATTRS_01010000_7F0404C6 = new int[]{16842752, 16842970, 2130969546, 2130969549, 2130969798};
        ATTRS_010100D4_7F04004B = new int[]{16842964, 2130968650, 2130968651};
        ATTRS_010100C4 = new int[]{16842948};
        ATTRS_010100D0_010100F3 = new int[]{16842960, 16842994, 16842995};
    }
}
