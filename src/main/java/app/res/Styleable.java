/*
 * Holds two kinds of public static, non-final data: int fields with small values that act as
 * positions, and int arrays of larger ids. A position field with no initializer holds Java's
 * default of 0, so it selects an array's first entry. Every non-empty array is in strictly
 * ascending order, and the arrays are shared and mutable, so a write to any element is seen by
 * every reader. Nothing in this class ties a position field to a particular array.
 */
package app.res;

/**
 * Styleable attribute arrays and their indices.
 */

public final class Styleable {

    /**
     * Fields are grouped by letter and by suffix (none, 0, 1, 2, 3), and within a suffix group the
     * values mostly climb by one from letter to letter, so a change to one value can break the run
     * its neighbours form.
     */
    public static int styleableA = 2;

    public static int styleableA0 = 1;

    public static int styleableA1 = 3;

    /**
     * styleableA2 through styleableI2 run 5 to 13; styleableK2 then restarts at 0, and styleableL2
     * through styleableZ2 run 1 to 15.
     */
    public static int styleableA2 = 5;

    /**
     * styleableA3 through styleableD3 hold 26 to 29; only styleableArrayLowerA3 (30 entries) and
     * styleableArrayLowerY0 are long enough to have a position 29.
     */
    public static int styleableA3 = 26;

    public static int styleableB = 3;

    /**
     * 86 is beyond the length of every array here except styleableArrayLowerY0, which has 127
     * entries, positions 0 to 126.
     */
    public static int styleableB0 = 86;

    public static int styleableB1 = 4;

    public static int styleableB2 = 6;

    public static int styleableB3 = 27;

    public static int styleableC = 4;

    /**
     * styleableC0 through styleableM0 run 116 to 126 without gaps; 126 is the last position of
     * styleableArrayLowerY0, the only array here long enough for any value in this run.
     */
    public static int styleableC0 = 116;

    public static int styleableC1 = 5;

    public static int styleableC2 = 7;

    public static int styleableC3 = 28;

    public static int styleableD = 5;

    public static int styleableD0 = 117;

    public static int styleableD2 = 8;

    public static int styleableD3 = 29;

    public static int styleableE0 = 118;

    /**
     * No initializer, so 0; together with styleableF1 through styleableZ1, which run 1 to 21, the
     * suffix-1 uppercase fields cover 0 to 21 in letter order.
     */
    public static int styleableE1;

    public static int styleableE2 = 9;

    public static int styleableF0 = 119;

    public static int styleableF1 = 1;

    public static int styleableF2 = 10;

    public static int styleableF3;

    /**
     * No initializer, so 0; styleableG through styleableN then count 0 to 7, while styleableQ to
     * styleableS and styleableV to styleableX each restart at 1 and reach 3.
     */
    public static int styleableG;

    public static int styleableG0 = 120;

    public static int styleableG1 = 2;

    public static int styleableG2 = 11;

    public static int styleableG3 = 4;

    public static int styleableH = 1;

    public static int styleableH0 = 121;

    public static int styleableH1 = 3;

    public static int styleableH2 = 12;

    public static int styleableI = 2;

    public static int styleableI0 = 122;

    public static int styleableI1 = 4;

    public static int styleableI2 = 13;

    public static int styleableI3;

    public static int styleableJ = 3;

    public static int styleableJ0 = 123;

    public static int styleableJ1 = 5;

    public static int styleableJ3 = 1;

    public static int styleableK = 4;

    public static int styleableK0 = 124;

    public static int styleableK1 = 6;

    public static int styleableK2;

    public static int styleableK3 = 2;

    public static int styleableL = 5;

    public static int styleableL0 = 125;

    public static int styleableL1 = 7;

    public static int styleableL2 = 1;

    public static int styleableM = 6;

    public static int styleableM0 = 126;

    public static int styleableM1 = 8;

    public static int styleableM2 = 2;

    public static int styleableM3;

    public static int styleableN = 7;

    public static int styleableN1 = 9;

    public static int styleableN2 = 3;

    public static int styleableN3 = 1;

    /**
     * Fields without an initializer, such as this one, styleableQ0 and styleableV0, read as 0 and
     * restart their suffix group: styleableR0 to styleableT0 and styleableW0 to styleableY0 each
     * then count 1 to 3.
     */
    public static int styleableO0;

    public static int styleableO1 = 10;

    public static int styleableO2 = 4;

    public static int styleableO3 = 2;

    public static int styleableP1 = 11;

    public static int styleableP2 = 5;

    public static int styleableQ = 1;

    public static int styleableQ0;

    public static int styleableQ1 = 12;

    public static int styleableQ2 = 6;

    public static int styleableR = 2;

    public static int styleableR0 = 1;

    public static int styleableR1 = 13;

    public static int styleableR2 = 7;

    public static int styleableS = 3;

    public static int styleableS0 = 2;

    public static int styleableS1 = 14;

    public static int styleableS2 = 8;

    public static int styleableT0 = 3;

    public static int styleableT1 = 15;

    public static int styleableT2 = 9;

    public static int styleableU;

    public static int styleableU1 = 16;

    public static int styleableU2 = 10;

    public static int styleableV = 1;

    public static int styleableV0;

    public static int styleableV1 = 17;

    public static int styleableV2 = 11;

    public static int styleableW = 2;

    public static int styleableW0 = 1;

    public static int styleableW1 = 18;

    public static int styleableW2 = 12;

    public static int styleableX = 3;

    public static int styleableX0 = 2;

    public static int styleableX1 = 19;

    public static int styleableX2 = 13;

    public static int styleableY0 = 3;

    public static int styleableY1 = 20;

    public static int styleableY2 = 14;

    public static int styleableZ;

    public static int styleableZ1 = 21;

    public static int styleableZ2 = 15;

    /**
     * In the lowercase suffix-1 group, styleableLowerB1 to styleableLowerH1 run 1 to 7,
     * styleableLowerJ1 restarts at 0 and styleableLowerK1 to styleableLowerR1 run 1 to 8.
     */
    public static int styleableLowerA0 = 1;

    public static int styleableLowerA1;

    public static int styleableLowerA2 = 22;

    public static int styleableLowerB;

    public static int styleableLowerB0 = 2;

    public static int styleableLowerB1 = 1;

    public static int styleableLowerB3;

    public static int styleableLowerC = 1;

    public static int styleableLowerC0 = 3;

    public static int styleableLowerC1 = 2;

    public static int styleableLowerC2 = 1;

    /**
     * styleableLowerB3 is 0, and styleableLowerC3 through styleableLowerZ3 count 2 to 25 with no
     * 1; styleableA3 to styleableD3 continue the count at 26 to 29.
     */
    public static int styleableLowerC3 = 2;

    public static int styleableLowerD = 2;

    public static int styleableLowerD0 = 4;

    public static int styleableLowerD1 = 3;

    public static int styleableLowerD2 = 5;

    public static int styleableLowerD3 = 3;

    public static int styleableLowerE = 3;

    public static int styleableLowerE0 = 5;

    public static int styleableLowerE1 = 4;

    public static int styleableLowerE2 = 7;

    public static int styleableLowerE3 = 4;

    /**
     * From here the unsuffixed lowercase fields rise with gaps (7, 9, 10, 12, 13, 14, 15, 17, 20,
     * 22, 25, then 26 to 28), so neighbouring letters do not map to neighbouring positions.
     */
    public static int styleableLowerF = 7;

    public static int styleableLowerF0 = 6;

    public static int styleableLowerF1 = 5;

    public static int styleableLowerF2 = 8;

    public static int styleableLowerF3 = 5;

    public static int styleableLowerG = 9;

    public static int styleableLowerG1 = 6;

    public static int styleableLowerG3 = 6;

    public static int styleableLowerH = 10;

    /**
     * styleableLowerH0 through styleableLowerV0 run 1 to 15, then styleableLowerW0 jumps to 18 and
     * styleableLowerX0 is 19.
     */
    public static int styleableLowerH0 = 1;

    public static int styleableLowerH1 = 7;

    public static int styleableLowerH2;

    public static int styleableLowerH3 = 7;

    public static int styleableLowerI = 12;

    public static int styleableLowerI0 = 2;

    public static int styleableLowerI2 = 2;

    public static int styleableLowerI3 = 8;

    public static int styleableLowerJ = 13;

    public static int styleableLowerJ0 = 3;

    public static int styleableLowerJ1;

    public static int styleableLowerJ3 = 9;

    public static int styleableLowerK = 14;

    public static int styleableLowerK0 = 4;

    public static int styleableLowerK1 = 1;

    public static int styleableLowerK3 = 10;

    public static int styleableLowerL = 15;

    public static int styleableLowerL0 = 5;

    public static int styleableLowerL1 = 2;

    public static int styleableLowerL2;

    public static int styleableLowerL3 = 11;

    public static int styleableLowerM = 17;

    public static int styleableLowerM0 = 6;

    public static int styleableLowerM1 = 3;

    public static int styleableLowerM2 = 1;

    public static int styleableLowerM3 = 12;

    public static int styleableLowerN = 20;

    public static int styleableLowerN0 = 7;

    public static int styleableLowerN1 = 4;

    public static int styleableLowerN3 = 13;

    public static int styleableLowerO = 22;

    public static int styleableLowerO0 = 8;

    public static int styleableLowerO1 = 5;

    public static int styleableLowerO3 = 14;

    public static int styleableLowerP = 25;

    public static int styleableLowerP0 = 9;

    public static int styleableLowerP1 = 6;

    public static int styleableLowerP2;

    public static int styleableLowerP3 = 15;

    public static int styleableLowerQ = 26;

    public static int styleableLowerQ0 = 10;

    public static int styleableLowerQ1 = 7;

    public static int styleableLowerQ2 = 1;

    public static int styleableLowerQ3 = 16;

    public static int styleableLowerR = 27;

    public static int styleableLowerR0 = 11;

    public static int styleableLowerR1 = 8;

    public static int styleableLowerR2 = 2;

    public static int styleableLowerR3 = 17;

    public static int styleableLowerS = 28;

    public static int styleableLowerS0 = 12;

    public static int styleableLowerS2 = 3;

    public static int styleableLowerS3 = 18;

    public static int styleableLowerT0 = 13;

    public static int styleableLowerT2 = 4;

    public static int styleableLowerT3 = 19;

    public static int styleableLowerU;

    public static int styleableLowerU0 = 14;

    public static int styleableLowerU1;

    public static int styleableLowerU3 = 20;

    public static int styleableLowerV0 = 15;

    public static int styleableLowerV1 = 1;

    public static int styleableLowerV2;

    public static int styleableLowerV3 = 21;

    public static int styleableLowerW;

    public static int styleableLowerW0 = 18;

    public static int styleableLowerW2 = 1;

    public static int styleableLowerW3 = 22;

    public static int styleableLowerX0 = 19;

    public static int styleableLowerX1;

    public static int styleableLowerX2 = 2;

    public static int styleableLowerX3 = 23;

    public static int styleableLowerY1 = 1;

    public static int styleableLowerY2 = 3;

    public static int styleableLowerY3 = 24;

    public static int styleableLowerZ;

    public static int styleableLowerZ0;

    public static int styleableLowerZ1 = 2;

    public static int styleableLowerZ2 = 4;

    public static int styleableLowerZ3 = 25;

    /**
     * 29 entries, so valid positions are 0 to 28; it contains Attr.attrF's value 2130969188, and
     * its first two values also open styleableArrayLowerY.
     */
    public static int[] styleableArrayLowerA = {2130968647, 2130968654, 2130968655, 2130968921, 2130968922, 2130968923,
            2130968924, 2130968925, 2130968926, 2130968968, 2130968988, 2130968989, 2130969023, 2130969173, 2130969181,
            2130969188, 2130969189, 2130969196, 2130969218, 2130969245, 2130969374, 2130969522, 2130969573, 2130969580,
            2130969581, 2130969721, 2130969726, 2130969879, 2130969894};

    /**
     * Single-entry arrays such as this one and styleableArrayLowerV accept only position 0; any
     * larger index throws ArrayIndexOutOfBoundsException.
     */
    public static int[] styleableArrayLowerT = {16842931};

    public static int[] styleableArrayLowerV = {16843071};

    /**
     * Zero-length, like styleableArrayO, so any index into it, including a default 0 position
     * field, throws ArrayIndexOutOfBoundsException.
     */
    public static int[] styleableArrayLowerX = new int[0];

    /**
     * Six entries; all but 2130968812 also occur in styleableArrayLowerA.
     */
    public static int[] styleableArrayLowerY = {2130968647, 2130968654, 2130968812, 2130969173, 2130969726, 2130969894};

    public static int[] styleableArrayE = {2130969051, 2130969226};

    /**
     * Eight entries with the one smaller value first, as the ascending order requires; its first
     * value also appears in styleableArrayL3.
     */
    public static int[] styleableArrayF = {16842994, 2130968724, 2130968727, 2130969362, 2130969363, 2130969518,
            2130969661, 2130969669};

    public static int[] styleableArrayO = new int[0];

    public static int[] styleableArrayP = {16843033, 2130969687, 2130969876, 2130969877};

    public static int[] styleableArrayT = {16843074, 2130969869, 2130969870, 2130969871};

    /**
     * Seven entries, all from the smaller range; its first value 16842804 also opens
     * styleableArrayLowerG0 and styleableArrayLowerN2.
     */
    public static int[] styleableArrayY = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

    /**
     * 22 entries, positions 0 to 21; its values 2130969139, 2130969148, 2130969768 and 2130969839
     * are also the last four of styleableArrayJ2.
     */
    public static int[] styleableArrayLowerG0 = {16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644,
            2130969003, 2130969004, 2130969005, 2130969006, 2130969008, 2130969009, 2130969010, 2130969011, 2130969027,
            2130969100, 2130969139, 2130969148, 2130969276, 2130969355, 2130969768, 2130969839};

    /**
     * 127 entries, positions 0 to 126, the largest array here; it holds 43 of Attr's 45 values, so
     * an edit to one of those Attr fields is not reflected here unless both are changed.
     */
    public static int[] styleableArrayLowerY0 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590,
            2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
            2130968610, 2130968615, 2130968617, 2130968618, 2130968619, 2130968620, 2130968638, 2130968697, 2130968716,
            2130968717, 2130968718, 2130968719, 2130968720, 2130968730, 2130968731, 2130968759, 2130968770, 2130968829,
            2130968830, 2130968831, 2130968835, 2130968836, 2130968837, 2130968838, 2130968864, 2130968866, 2130968888,
            2130968937, 2130968985, 2130968986, 2130968987, 2130968991, 2130968996, 2130969016, 2130969017, 2130969020,
            2130969021, 2130969022, 2130969188, 2130969210, 2130969358, 2130969359, 2130969360, 2130969361, 2130969364,
            2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969550,
            2130969551, 2130969552, 2130969572, 2130969574, 2130969588, 2130969590, 2130969591, 2130969592, 2130969618,
            2130969619, 2130969620, 2130969621, 2130969679, 2130969680, 2130969733, 2130969803, 2130969805, 2130969806,
            2130969807, 2130969809, 2130969810, 2130969811, 2130969812, 2130969827, 2130969828, 2130969897, 2130969898,
            2130969900, 2130969901, 2130969949, 2130969969, 2130969970, 2130969971, 2130969972, 2130969973, 2130969974,
            2130969975, 2130969976, 2130969977, 2130969978};

    public static int[] styleableArrayN0 = {2130968621};

    /**
     * Four entries: one smaller value followed by three consecutive larger ones.
     */
    public static int[] styleableArrayP0 = {16843016, 2130968756, 2130968757, 2130968758};

    public static int[] styleableArrayU0 = {16843015, 2130968721, 2130968732, 2130968733};

    /**
     * Eight entries, all from the larger range, with no smaller value at the front.
     */
    public static int[] styleableArrayZ0 = {2130968633, 2130968634, 2130968676, 2130968828, 2130969007, 2130969154,
            2130969678, 2130969850};

    /**
     * Nine entries; 2130968989 is shared with styleableArrayLowerA.
     */
    public static int[] styleableArrayLowerI1 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968989,
            2130968994, 2130969450, 2130969656};

    public static int[] styleableArrayLowerS1 = {16842931, 16842996, 16842997, 16843137};

    public static int[] styleableArrayLowerT1 = {16843436, 16843437};

    /**
     * Five of its six values also occur in styleableArrayD1; 16843232 does not.
     */
    public static int[] styleableArrayLowerW1 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    /**
     * 23 entries: 13 from the smaller range followed by 10 from the larger one.
     */
    public static int[] styleableArrayD1 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968623,
            2130968920, 2130969203, 2130969204, 2130969529, 2130969654, 2130969903};

    public static int[] styleableArrayLowerB2 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969578, 2130969714};

    public static int[] styleableArrayLowerG2 = {16843126, 16843465, 2130969539};

    public static int[] styleableArrayLowerJ2 = {2130969699};

    public static int[] styleableArrayLowerK2 = {2130969541, 2130969548};

    /**
     * 29 entries, positions 0 to 28, the same length as styleableArrayLowerA; it contains
     * 2130968656, which styleableArrayH3 also holds.
     */
    public static int[] styleableArrayLowerN2 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
            2130968626, 2130968627, 2130968639, 2130968646, 2130968656, 2130968805, 2130968893, 2130968979, 2130969156,
            2130969171, 2130969180, 2130969205, 2130969278, 2130969585, 2130969586, 2130969615, 2130969616, 2130969617,
            2130969720, 2130969730, 2130969944, 2130969955};

    public static int[] styleableArrayLowerO2 = {16842930, 16843126, 16843131, 16843362, 2130969573};

    /**
     * 14 entries; its third value 16843074 is the single smaller value that opens styleableArrayT.
     */
    public static int[] styleableArrayLowerU2 = {16843044, 16843045, 16843074, 2130969660, 2130969681, 2130969731,
            2130969732, 2130969734, 2130969861, 2130969862, 2130969863, 2130969908, 2130969930, 2130969931};

    /**
     * 16 entries: twelve smaller values, then four larger ones shared with styleableArrayLowerG0.
     */
    public static int[] styleableArrayJ2 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130969139, 2130969148, 2130969768, 2130969839};

    /**
     * 30 entries, positions 0 to 29; the run 2130968921 to 2130968926 and several later values are
     * shared with styleableArrayLowerA.
     */
    public static int[] styleableArrayLowerA3 = {16842927, 16843072, 2130968722, 2130968813, 2130968814, 2130968921,
            2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130969374, 2130969376, 2130969441, 2130969451,
            2130969519, 2130969520, 2130969573, 2130969721, 2130969724, 2130969725, 2130969879, 2130969883, 2130969884,
            2130969885, 2130969886, 2130969887, 2130969888, 2130969891, 2130969892};

    /**
     * Five entries; its last value equals Attr.attrQ and its second, 16842970, also appears in
     * styleableArrayLowerN2.
     */
    public static int[] styleableArrayE3 = {16842752, 16842970, 2130969543, 2130969546, 2130969849};

    public static int[] styleableArrayH3 = {16842964, 2130968656, 2130968657};

    /**
     * Three entries; 16842960 also occurs in styleableArrayLowerW1 and styleableArrayD1.
     */
    public static int[] styleableArrayL3 = {16842960, 16842994, 16842995};
}
