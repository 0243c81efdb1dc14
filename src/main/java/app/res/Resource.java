/*
 * Gives fixed integer identifiers names, grouped into nested holder classes, so other code can
 * refer to a number by name rather than by literal. Every nested class except Styleable keeps its
 * values inside its own band of 65536 consecutive numbers that no other class here uses, so a
 * value's band shows which holder it came from. Styleable is different: its int fields are small
 * positions from 0 to 124, and its int[] fields list larger identifiers, many of which equal Attr
 * constants. For each Styleable array, the int fields named right after it count 0, 1, 2 and so on
 * up to the array's length minus one. No methods or logic are defined anywhere in the file. The
 * only runtime work is Styleable building its arrays when that class is first initialized.
 */
package app.res;

/**
 * Outer namespace only: final, with a single private constructor and no members besides the nested
 * holders, so it is never instantiated or subclassed. Two nested classes are named Integer and
 * String, which shadow java.lang.Integer and java.lang.String for any code written inside Resource
 * or its nested classes. Such code must write java.lang.String or java.lang.Integer in full. An
 * unqualified String there resolves to Resource.String, a holder of int constants, and a
 * declaration such as String s = "x" would not compile.
 */
public final class Resource {
	/**
	 * Being the only constructor and private, it stops code outside Resource from creating an
	 * instance; each nested holder repeats the same pattern for the same reason.
	 */
	private Resource() {}

	/**
	 * Fourteen constants in one band that starts at 2130771968: a through j take that start plus 0
	 * to 9 in order, and k through n take plus 26 to 29, so the 16 numbers from 2130771978 to
	 * 2130771993 are not named here.
	 */
	public static final class Anim {
		private Anim() {}

		/**
		 * Every int field in this file is declared static final with a literal, which makes it a
		 * compile-time constant. The Java compiler copies its value into each class that reads it
		 * and allows it as a switch case label. A caller compiled against an earlier value keeps
		 * the old number until it is recompiled, so changing a value here means rebuilding every
		 * class that uses it.
		 */
		public static final int a = 2130771968;

		public static final int b = 2130771969;

		public static final int c = 2130771970;

		public static final int d = 2130771971;

		public static final int e = 2130771972;

		public static final int f = 2130771973;

		public static final int g = 2130771974;

		public static final int h = 2130771975;

		public static final int i = 2130771976;

		public static final int j = 2130771977;

		/**
		 * The jump from j at 2130771977 to k at 2130771994 is the only break in this class: 994
		 * minus 977 gives 17, so 16 values lie between them unused by any Anim name.
		 */
		public static final int k = 2130771994;

		public static final int l = 2130771995;

		public static final int m = 2130771996;

		/**
		 * Largest Anim value, 2130771997, which is 29 above the band start and far below
		 * 2130837504, where Animator2's band begins.
		 */
		public static final int n = 2130771997;
	}

	/**
	 * Holder with one constant; its band begins exactly 65536 above Anim's, as 2130771968 plus
	 * 65536 gives 2130837504.
	 */
	public static final class Animator2 {
		private Animator2() {}

		/**
		 * Equals the very start of its band, 2130837504, with no offset.
		 */
		public static final int a = 2130837504;
	}

	/**
	 * Largest holder by count. Its values rise strictly in this name order: a to z, then A to Z,
	 * then a0 to z0, then A0 to Z0, and so on through A4 to Z4, ending with a5. So no two names
	 * share a value, and a name's place in that sequence shows whether its number is above or
	 * below another's: for example, z is 2130968602 and A is 2130968603. A new name must take an
	 * unused number in that ascending chain to keep the order. Many of these values appear again
	 * inside Styleable arrays.
	 */
	public static final class Attr {
		private Attr() {}

		/**
		 * A continues directly after z, whose value is 2130968602, so the capital run starts at
		 * 2130968603 with no gap.
		 */
		public static final int A = 2130968603;

		public static final int A0 = 2130968784;

		public static final int A1 = 2130969087;

		public static final int A2 = 2130969411;

		public static final int A3 = 2130969720;

		public static final int A4 = 2130969887;

		public static final int B = 2130968604;

		public static final int B0 = 2130968785;

		public static final int B1 = 2130969090;

		public static final int B2 = 2130969412;

		public static final int B3 = 2130969721;

		public static final int B4 = 2130969888;

		public static final int C = 2130968605;

		public static final int C0 = 2130968787;

		public static final int C1 = 2130969095;

		public static final int C2 = 2130969413;

		public static final int C3 = 2130969722;

		public static final int C4 = 2130969889;

		public static final int D = 2130968606;

		public static final int D0 = 2130968788;

		public static final int D1 = 2130969097;

		public static final int D2 = 2130969414;

		public static final int D3 = 2130969736;

		public static final int D4 = 2130969890;

		public static final int E = 2130968607;

		public static final int E0 = 2130968789;

		public static final int E1 = 2130969103;

		public static final int E2 = 2130969434;

		public static final int E3 = 2130969738;

		public static final int E4 = 2130969891;

		public static final int F = 2130968608;

		public static final int F0 = 2130968790;

		public static final int F1 = 2130969105;

		public static final int F2 = 2130969436;

		public static final int F3 = 2130969748;

		public static final int F4 = 2130969892;

		public static final int G = 2130968610;

		public static final int G0 = 2130968798;

		public static final int G1 = 2130969106;

		public static final int G2 = 2130969438;

		public static final int G3 = 2130969749;

		public static final int G4 = 2130969893;

		public static final int H = 2130968612;

		public static final int H0 = 2130968799;

		public static final int H1 = 2130969107;

		public static final int H2 = 2130969441;

		public static final int H3 = 2130969750;

		public static final int H4 = 2130969894;

		public static final int I = 2130968614;

		public static final int I0 = 2130968805;

		public static final int I1 = 2130969109;

		public static final int I2 = 2130969442;

		public static final int I3 = 2130969751;

		public static final int I4 = 2130969895;

		public static final int J = 2130968615;

		public static final int J0 = 2130968807;

		public static final int J1 = 2130969110;

		public static final int J2 = 2130969444;

		public static final int J3 = 2130969752;

		public static final int J4 = 2130969897;

		public static final int K = 2130968616;

		public static final int K0 = 2130968815;

		public static final int K1 = 2130969113;

		public static final int K2 = 2130969445;

		public static final int K3 = 2130969753;

		public static final int K4 = 2130969898;

		public static final int L = 2130968617;

		public static final int L0 = 2130968816;

		public static final int L1 = 2130969136;

		public static final int L2 = 2130969446;

		public static final int L3 = 2130969775;

		public static final int L4 = 2130969899;

		public static final int M = 2130968620;

		public static final int M0 = 2130968817;

		public static final int M1 = 2130969137;

		public static final int M2 = 2130969447;

		public static final int M3 = 2130969776;

		public static final int M4 = 2130969908;

		public static final int N = 2130968621;

		public static final int N0 = 2130968818;

		public static final int N1 = 2130969139;

		public static final int N2 = 2130969448;

		public static final int N3 = 2130969777;

		public static final int N4 = 2130969913;

		public static final int O = 2130968636;

		public static final int O0 = 2130968819;

		public static final int O1 = 2130969140;

		public static final int O2 = 2130969449;

		public static final int O3 = 2130969778;

		public static final int O4 = 2130969914;

		public static final int P = 2130968637;

		public static final int P0 = 2130968820;

		public static final int P1 = 2130969141;

		public static final int P2 = 2130969450;

		public static final int P3 = 2130969779;

		public static final int P4 = 2130969932;

		public static final int Q = 2130968641;

		public static final int Q0 = 2130968826;

		public static final int Q1 = 2130969146;

		public static final int Q2 = 2130969451;

		public static final int Q3 = 2130969780;

		public static final int Q4 = 2130969938;

		/**
		 * Same number as the first element of Styleable.a and Styleable.J; a change here is not
		 * reflected in those arrays, which hold their own literal copies.
		 */
		public static final int R = 2130968649;

		public static final int R0 = 2130968829;

		public static final int R1 = 2130969159;

		public static final int R2 = 2130969469;

		public static final int R3 = 2130969781;

		public static final int R4 = 2130969948;

		/**
		 * Second element of both Styleable.a and Styleable.J; like R, those arrays repeat this
		 * literal rather than referring to the field.
		 */
		public static final int S = 2130968659;

		public static final int S0 = 2130968843;

		public static final int S1 = 2130969165;

		public static final int S2 = 2130969470;

		public static final int S3 = 2130969782;

		public static final int S4 = 2130969949;

		public static final int T = 2130968660;

		public static final int T0 = 2130968844;

		public static final int T1 = 2130969167;

		public static final int T2 = 2130969471;

		public static final int T3 = 2130969787;

		public static final int T4 = 2130969950;

		public static final int U = 2130968661;

		public static final int U0 = 2130968845;

		public static final int U1 = 2130969179;

		public static final int U2 = 2130969476;

		public static final int U3 = 2130969790;

		public static final int U4 = 2130969951;

		public static final int V = 2130968662;

		public static final int V0 = 2130968847;

		public static final int V1 = 2130969182;

		public static final int V2 = 2130969482;

		public static final int V3 = 2130969792;

		public static final int V4 = 2130969952;

		public static final int W = 2130968666;

		public static final int W0 = 2130968892;

		public static final int W1 = 2130969185;

		public static final int W2 = 2130969494;

		public static final int W3 = 2130969793;

		public static final int W4 = 2130969953;

		public static final int X = 2130968670;

		public static final int X0 = 2130968902;

		public static final int X1 = 2130969190;

		public static final int X2 = 2130969495;

		public static final int X3 = 2130969794;

		public static final int X4 = 2130969954;

		public static final int Y = 2130968676;

		public static final int Y0 = 2130968911;

		public static final int Y1 = 2130969193;

		public static final int Y2 = 2130969536;

		public static final int Y3 = 2130969795;

		public static final int Y4 = 2130969955;

		public static final int Z = 2130968677;

		public static final int Z0 = 2130968912;

		public static final int Z1 = 2130969195;

		public static final int Z2 = 2130969537;

		public static final int Z3 = 2130969796;

		public static final int Z4 = 2130969956;

		/**
		 * Smallest Attr value, 2130968577, one above the band start 2130968576; nothing in Attr
		 * uses the band start itself.
		 */
		public static final int a = 2130968577;

		/**
		 * First of the a0 to z0 run; it follows Z at 2130968677 by one, so the switch from
		 * capitals to digit suffixes leaves no gap.
		 */
		public static final int a0 = 2130968678;

		public static final int a1 = 2130968916;

		public static final int a2 = 2130969196;

		public static final int a3 = 2130969540;

		public static final int a4 = 2130969797;

		/**
		 * Only name with suffix 5 and the largest Attr value, 2130969957, which is 1381 above the
		 * band start and well inside the 65536-wide band.
		 */
		public static final int a5 = 2130969957;

		public static final int b = 2130968578;

		public static final int b0 = 2130968680;

		public static final int b1 = 2130968917;

		public static final int b2 = 2130969197;

		public static final int b3 = 2130969543;

		public static final int b4 = 2130969798;

		public static final int c = 2130968579;

		public static final int c0 = 2130968682;

		public static final int c1 = 2130968921;

		public static final int c2 = 2130969198;

		public static final int c3 = 2130969544;

		public static final int c4 = 2130969799;

		public static final int d = 2130968580;

		public static final int d0 = 2130968683;

		public static final int d1 = 2130968922;

		public static final int d2 = 2130969199;

		public static final int d3 = 2130969545;

		public static final int d4 = 2130969801;

		public static final int e = 2130968581;

		public static final int e0 = 2130968687;

		public static final int e1 = 2130968923;

		public static final int e2 = 2130969242;

		public static final int e3 = 2130969554;

		public static final int e4 = 2130969803;

		public static final int f = 2130968582;

		public static final int f0 = 2130968688;

		public static final int f1 = 2130968933;

		public static final int f2 = 2130969254;

		public static final int f3 = 2130969558;

		public static final int f4 = 2130969804;

		public static final int g = 2130968583;

		public static final int g0 = 2130968707;

		public static final int g1 = 2130968938;

		public static final int g2 = 2130969255;

		public static final int g3 = 2130969562;

		public static final int g4 = 2130969813;

		public static final int h = 2130968584;

		public static final int h0 = 2130968708;

		public static final int h1 = 2130968939;

		public static final int h2 = 2130969262;

		public static final int h3 = 2130969564;

		public static final int h4 = 2130969824;

		public static final int i = 2130968585;

		public static final int i0 = 2130968709;

		public static final int i1 = 2130968940;

		public static final int i2 = 2130969263;

		public static final int i3 = 2130969565;

		public static final int i4 = 2130969826;

		public static final int j = 2130968586;

		public static final int j0 = 2130968710;

		public static final int j1 = 2130968942;

		public static final int j2 = 2130969276;

		public static final int j3 = 2130969566;

		public static final int j4 = 2130969828;

		public static final int k = 2130968587;

		public static final int k0 = 2130968711;

		public static final int k1 = 2130968943;

		public static final int k2 = 2130969279;

		public static final int k3 = 2130969567;

		public static final int k4 = 2130969830;

		public static final int l = 2130968588;

		public static final int l0 = 2130968713;

		public static final int l1 = 2130968944;

		public static final int l2 = 2130969280;

		public static final int l3 = 2130969572;

		public static final int l4 = 2130969831;

		public static final int m = 2130968589;

		public static final int m0 = 2130968715;

		public static final int m1 = 2130968945;

		public static final int m2 = 2130969281;

		public static final int m3 = 2130969573;

		public static final int m4 = 2130969832;

		public static final int n = 2130968590;

		public static final int n0 = 2130968717;

		public static final int n1 = 2130968959;

		public static final int n2 = 2130969282;

		public static final int n3 = 2130969574;

		public static final int n4 = 2130969833;

		public static final int o = 2130968591;

		public static final int o0 = 2130968718;

		public static final int o1 = 2130968963;

		public static final int o2 = 2130969283;

		public static final int o3 = 2130969590;

		public static final int o4 = 2130969836;

		public static final int p = 2130968592;

		public static final int p0 = 2130968719;

		public static final int p1 = 2130968974;

		public static final int p2 = 2130969284;

		public static final int p3 = 2130969595;

		public static final int p4 = 2130969840;

		public static final int q = 2130968593;

		public static final int q0 = 2130968720;

		public static final int q1 = 2130968975;

		public static final int q2 = 2130969285;

		public static final int q3 = 2130969598;

		public static final int q4 = 2130969854;

		public static final int r = 2130968594;

		public static final int r0 = 2130968734;

		public static final int r1 = 2130968976;

		public static final int r2 = 2130969286;

		public static final int r3 = 2130969599;

		public static final int r4 = 2130969856;

		public static final int s = 2130968595;

		public static final int s0 = 2130968741;

		public static final int s1 = 2130968977;

		public static final int s2 = 2130969288;

		public static final int s3 = 2130969602;

		public static final int s4 = 2130969860;

		public static final int t = 2130968596;

		public static final int t0 = 2130968771;

		public static final int t1 = 2130968978;

		public static final int t2 = 2130969289;

		public static final int t3 = 2130969614;

		public static final int t4 = 2130969861;

		public static final int u = 2130968597;

		public static final int u0 = 2130968778;

		public static final int u1 = 2130968979;

		public static final int u2 = 2130969291;

		public static final int u3 = 2130969615;

		public static final int u4 = 2130969862;

		public static final int v = 2130968598;

		public static final int v0 = 2130968779;

		public static final int v1 = 2130968980;

		public static final int v2 = 2130969292;

		public static final int v3 = 2130969616;

		public static final int v4 = 2130969866;

		public static final int w = 2130968599;

		public static final int w0 = 2130968780;

		public static final int w1 = 2130968981;

		public static final int w2 = 2130969326;

		public static final int w3 = 2130969617;

		public static final int w4 = 2130969867;

		public static final int x = 2130968600;

		public static final int x0 = 2130968781;

		public static final int x1 = 2130968982;

		public static final int x2 = 2130969327;

		public static final int x3 = 2130969622;

		public static final int x4 = 2130969868;

		public static final int y = 2130968601;

		public static final int y0 = 2130968782;

		public static final int y1 = 2130968991;

		public static final int y2 = 2130969365;

		public static final int y3 = 2130969637;

		public static final int y4 = 2130969885;

		/**
		 * Last plain lowercase name; its value 2130968602 is 26 above the band start, one per
		 * letter a to z.
		 */
		public static final int z = 2130968602;

		public static final int z0 = 2130968783;

		public static final int z1 = 2130969083;

		public static final int z2 = 2130969366;

		public static final int z3 = 2130969709;

		public static final int z4 = 2130969886;
	}

	/**
	 * Three constants in a band that starts 65536 above Attr's, at 2131034112; a, b and c take
	 * offsets 0, 1 and 2.
	 */
	public static final class Bool {
		private Bool() {}

		/**
		 * Equals its band start, 2131034112, computed as Attr's band start 2130968576 plus 65536.
		 */
		public static final int a = 2131034112;

		public static final int b = 2131034113;

		public static final int c = 2131034114;
	}

	/**
	 * Holder whose values start exactly at its band start, 2131099648, and rise strictly in the
	 * order a to z, A to Z, a0 to z0, then A0 to L0. It has no names past L0. Gaps in the numbers,
	 * such as between y and z, are values that no Color2 name uses.
	 */
	public static final class Color2 {
		private Color2() {}

		/**
		 * A continues from z at 2131099690 by one; the run then jumps to D at 2131099711, leaving
		 * 17 numbers unnamed between C and D.
		 */
		public static final int A = 2131099691;

		public static final int A0 = 2131099922;

		public static final int B = 2131099692;

		public static final int B0 = 2131099923;

		public static final int C = 2131099693;

		public static final int C0 = 2131099932;

		/**
		 * 2131099711 follows C at 2131099693, so 2131099694 to 2131099710 are skipped while the
		 * ascending order still holds.
		 */
		public static final int D = 2131099711;

		public static final int D0 = 2131099933;

		public static final int E = 2131099712;

		public static final int E0 = 2131099934;

		public static final int F = 2131099713;

		public static final int F0 = 2131099935;

		public static final int G = 2131099714;

		public static final int G0 = 2131099945;

		public static final int H = 2131099715;

		public static final int H0 = 2131099946;

		public static final int I = 2131099716;

		public static final int I0 = 2131099947;

		public static final int J = 2131099717;

		public static final int J0 = 2131099948;

		public static final int K = 2131099718;

		public static final int K0 = 2131099949;

		public static final int L = 2131099746;

		public static final int L0 = 2131099950;

		/**
		 * Jump from L at 2131099746 to M at 2131099774 leaves 27 numbers unnamed; M to T then run
		 * without a gap.
		 */
		public static final int M = 2131099774;

		public static final int N = 2131099775;

		public static final int O = 2131099776;

		public static final int P = 2131099777;

		public static final int Q = 2131099778;

		public static final int R = 2131099779;

		public static final int S = 2131099780;

		public static final int T = 2131099781;

		public static final int U = 2131099783;

		public static final int V = 2131099786;

		public static final int W = 2131099787;

		public static final int X = 2131099788;

		public static final int Y = 2131099789;

		public static final int Z = 2131099798;

		/**
		 * Lowest Color2 value and equal to the band start 2131099648; a to e continue by one each
		 * up to 2131099652.
		 */
		public static final int a = 2131099648;

		public static final int a0 = 2131099799;

		public static final int b = 2131099649;

		public static final int b0 = 2131099806;

		public static final int c = 2131099650;

		public static final int c0 = 2131099807;

		public static final int d = 2131099651;

		public static final int d0 = 2131099818;

		public static final int e = 2131099652;

		public static final int e0 = 2131099819;

		/**
		 * 2131099655 skips two numbers after e at 2131099652, so 653 and 654 in this band have no
		 * name here.
		 */
		public static final int f = 2131099655;

		public static final int f0 = 2131099820;

		public static final int g = 2131099656;

		public static final int g0 = 2131099821;

		public static final int h = 2131099657;

		public static final int h0 = 2131099822;

		public static final int i = 2131099658;

		public static final int i0 = 2131099823;

		public static final int j = 2131099659;

		public static final int j0 = 2131099824;

		public static final int k = 2131099660;

		public static final int k0 = 2131099825;

		public static final int l = 2131099661;

		public static final int l0 = 2131099826;

		public static final int m = 2131099662;

		public static final int m0 = 2131099827;

		public static final int n = 2131099663;

		public static final int n0 = 2131099828;

		public static final int o = 2131099664;

		public static final int o0 = 2131099829;

		public static final int p = 2131099665;

		/**
		 * p0 jumps to 2131099904 from o0 at 2131099829, the largest gap in this holder, 74
		 * numbers.
		 */
		public static final int p0 = 2131099904;

		public static final int q = 2131099666;

		public static final int q0 = 2131099905;

		public static final int r = 2131099667;

		public static final int r0 = 2131099906;

		public static final int s = 2131099668;

		public static final int s0 = 2131099913;

		public static final int t = 2131099669;

		public static final int t0 = 2131099914;

		public static final int u = 2131099670;

		public static final int u0 = 2131099915;

		public static final int v = 2131099671;

		public static final int v0 = 2131099916;

		public static final int w = 2131099672;

		public static final int w0 = 2131099917;

		public static final int x = 2131099673;

		public static final int x0 = 2131099918;

		public static final int y = 2131099674;

		public static final int y0 = 2131099919;

		/**
		 * z sits at 2131099690, 16 above y at 2131099674, so 15 numbers between them carry no
		 * Color2 name.
		 */
		public static final int z = 2131099690;

		/**
		 * z0 ends at 2131099920, and the next name A0 is 2131099922, so 2131099921 is unnamed even
		 * though both runs are contiguous elsewhere.
		 */
		public static final int z0 = 2131099920;
	}

	/**
	 * Holder whose band starts at 2131165184, 65536 above Color2's. Values rise strictly in the
	 * order a to z, A to Z, a0 to z0, A0 to Z0, a1 to z1, then A1 to H1. Small one-number gaps
	 * (after q, after z, after E0, after L0, after P0, after T0) and a few larger jumps separate
	 * the runs.
	 */
	public static final class Dimen {
		private Dimen() {}

		public static final int A = 2131165212;

		public static final int A0 = 2131165293;

		public static final int A1 = 2131165608;

		public static final int B = 2131165213;

		public static final int B0 = 2131165294;

		public static final int B1 = 2131165609;

		public static final int C = 2131165214;

		public static final int C0 = 2131165295;

		public static final int C1 = 2131165610;

		public static final int D = 2131165215;

		public static final int D0 = 2131165296;

		public static final int D1 = 2131165611;

		public static final int E = 2131165216;

		public static final int E0 = 2131165297;

		public static final int E1 = 2131165612;

		public static final int F = 2131165217;

		public static final int F0 = 2131165299;

		public static final int F1 = 2131165613;

		public static final int G = 2131165218;

		public static final int G0 = 2131165300;

		public static final int G1 = 2131165614;

		public static final int H = 2131165219;

		public static final int H0 = 2131165301;

		public static final int H1 = 2131165615;

		public static final int I = 2131165220;

		public static final int I0 = 2131165302;

		public static final int J = 2131165221;

		public static final int J0 = 2131165303;

		public static final int K = 2131165222;

		public static final int K0 = 2131165304;

		public static final int L = 2131165223;

		public static final int L0 = 2131165305;

		public static final int M = 2131165224;

		public static final int M0 = 2131165307;

		public static final int N = 2131165225;

		public static final int N0 = 2131165308;

		public static final int O = 2131165226;

		public static final int O0 = 2131165309;

		public static final int P = 2131165227;

		public static final int P0 = 2131165310;

		public static final int Q = 2131165228;

		public static final int Q0 = 2131165313;

		public static final int R = 2131165229;

		public static final int R0 = 2131165314;

		public static final int S = 2131165230;

		public static final int S0 = 2131165315;

		public static final int T = 2131165231;

		public static final int T0 = 2131165316;

		public static final int U = 2131165235;

		public static final int U0 = 2131165318;

		public static final int V = 2131165236;

		public static final int V0 = 2131165319;

		public static final int W = 2131165237;

		public static final int W0 = 2131165320;

		public static final int X = 2131165238;

		public static final int X0 = 2131165321;

		public static final int Y = 2131165239;

		public static final int Y0 = 2131165322;

		public static final int Z = 2131165240;

		public static final int Z0 = 2131165323;

		/**
		 * Lowest Dimen value, exactly the band start 2131165184; a to q then rise by one each to
		 * 2131165200.
		 */
		public static final int a = 2131165184;

		public static final int a0 = 2131165241;

		public static final int a1 = 2131165324;

		public static final int b = 2131165185;

		public static final int b0 = 2131165242;

		public static final int b1 = 2131165325;

		public static final int c = 2131165186;

		public static final int c0 = 2131165243;

		public static final int c1 = 2131165326;

		public static final int d = 2131165187;

		public static final int d0 = 2131165244;

		public static final int d1 = 2131165327;

		public static final int e = 2131165188;

		public static final int e0 = 2131165245;

		public static final int e1 = 2131165328;

		public static final int f = 2131165189;

		public static final int f0 = 2131165246;

		public static final int f1 = 2131165329;

		public static final int g = 2131165190;

		public static final int g0 = 2131165247;

		public static final int g1 = 2131165330;

		public static final int h = 2131165191;

		public static final int h0 = 2131165248;

		public static final int h1 = 2131165333;

		public static final int i = 2131165192;

		public static final int i0 = 2131165249;

		public static final int i1 = 2131165334;

		public static final int j = 2131165193;

		public static final int j0 = 2131165250;

		/**
		 * Jumps from i1 at 2131165334 to 2131165385, leaving 50 numbers unnamed; j1 to s1 then run
		 * by one each to 2131165394.
		 */
		public static final int j1 = 2131165385;

		public static final int k = 2131165194;

		public static final int k0 = 2131165251;

		public static final int k1 = 2131165386;

		public static final int l = 2131165195;

		public static final int l0 = 2131165252;

		public static final int l1 = 2131165387;

		public static final int m = 2131165196;

		public static final int m0 = 2131165253;

		public static final int m1 = 2131165388;

		public static final int n = 2131165197;

		public static final int n0 = 2131165254;

		public static final int n1 = 2131165389;

		public static final int o = 2131165198;

		public static final int o0 = 2131165255;

		public static final int o1 = 2131165390;

		public static final int p = 2131165199;

		public static final int p0 = 2131165256;

		public static final int p1 = 2131165391;

		public static final int q = 2131165200;

		public static final int q0 = 2131165257;

		public static final int q1 = 2131165392;

		/**
		 * r is 2131165202, two above q at 2131165200, so 2131165201 has no Dimen name.
		 */
		public static final int r = 2131165202;

		public static final int r0 = 2131165258;

		public static final int r1 = 2131165393;

		public static final int s = 2131165203;

		public static final int s0 = 2131165259;

		public static final int s1 = 2131165394;

		public static final int t = 2131165204;

		public static final int t0 = 2131165260;

		/**
		 * Largest jump in this holder: s1 at 2131165394 to t1 at 2131165601 leaves 206 numbers
		 * unnamed. From t1 through H1 the values rise by one each to 2131165615.
		 */
		public static final int t1 = 2131165601;

		public static final int u = 2131165205;

		public static final int u0 = 2131165261;

		public static final int u1 = 2131165602;

		public static final int v = 2131165206;

		public static final int v0 = 2131165286;

		public static final int v1 = 2131165603;

		public static final int w = 2131165207;

		public static final int w0 = 2131165287;

		public static final int w1 = 2131165604;

		public static final int x = 2131165208;

		public static final int x0 = 2131165289;

		public static final int x1 = 2131165605;

		public static final int y = 2131165209;

		public static final int y0 = 2131165290;

		public static final int y1 = 2131165606;

		public static final int z = 2131165210;

		public static final int z0 = 2131165291;

		/**
		 * z1 at 2131165607 leads directly into A1 at 2131165608, so the z1-to-H1 tail is one
		 * unbroken run of 15 numbers.
		 */
		public static final int z1 = 2131165607;
	}

	/**
	 * Holder whose band starts at 2131230720, but its lowest name, a, is 2131230726, 6 above that
	 * start. Values rise strictly in the order a to z, A to Z, a0 to z0, A0 to Z0. Two long jumps,
	 * after G0 and after M0, split the last part into separate runs.
	 */
	public static final class Drawable2 {
		private Drawable2() {}

		public static final int A = 2131230754;

		public static final int A0 = 2131230807;

		public static final int B = 2131230755;

		public static final int B0 = 2131230808;

		public static final int C = 2131230756;

		public static final int C0 = 2131230809;

		public static final int D = 2131230757;

		public static final int D0 = 2131230810;

		public static final int E = 2131230758;

		public static final int E0 = 2131230811;

		public static final int F = 2131230759;

		public static final int F0 = 2131230813;

		public static final int G = 2131230760;

		public static final int G0 = 2131230814;

		public static final int H = 2131230761;

		/**
		 * H0 jumps from G0 at 2131230814 to 2131230911, leaving 96 numbers unnamed; H0 to M0 then
		 * continue by one each.
		 */
		public static final int H0 = 2131230911;

		public static final int I = 2131230762;

		public static final int I0 = 2131230912;

		public static final int J = 2131230763;

		public static final int J0 = 2131230913;

		public static final int K = 2131230764;

		public static final int K0 = 2131230914;

		public static final int L = 2131230765;

		public static final int L0 = 2131230915;

		public static final int M = 2131230766;

		public static final int M0 = 2131230916;

		public static final int N = 2131230767;

		/**
		 * N0 at 2131231371 comes 455 above M0 at 2131230916; from N0 to Z0 the values rise by one
		 * each, ending at 2131231383, the largest here.
		 */
		public static final int N0 = 2131231371;

		public static final int O = 2131230769;

		public static final int O0 = 2131231372;

		public static final int P = 2131230770;

		public static final int P0 = 2131231373;

		public static final int Q = 2131230771;

		public static final int Q0 = 2131231374;

		public static final int R = 2131230772;

		public static final int R0 = 2131231375;

		public static final int S = 2131230773;

		public static final int S0 = 2131231376;

		public static final int T = 2131230774;

		public static final int T0 = 2131231377;

		public static final int U = 2131230775;

		public static final int U0 = 2131231378;

		public static final int V = 2131230776;

		public static final int V0 = 2131231379;

		public static final int W = 2131230777;

		public static final int W0 = 2131231380;

		public static final int X = 2131230778;

		public static final int X0 = 2131231381;

		public static final int Y = 2131230779;

		public static final int Y0 = 2131231382;

		public static final int Z = 2131230780;

		public static final int Z0 = 2131231383;

		/**
		 * a is 2131230726. Within the lowercase run, d at 2131230729 to e at 2131230731 and i at
		 * 2131230735 to j at 2131230737 each skip one number.
		 */
		public static final int a = 2131230726;

		public static final int a0 = 2131230781;

		public static final int b = 2131230727;

		public static final int b0 = 2131230782;

		public static final int c = 2131230728;

		public static final int c0 = 2131230783;

		public static final int d = 2131230729;

		public static final int d0 = 2131230784;

		public static final int e = 2131230731;

		public static final int e0 = 2131230785;

		public static final int f = 2131230732;

		public static final int f0 = 2131230786;

		public static final int g = 2131230733;

		public static final int g0 = 2131230787;

		public static final int h = 2131230734;

		public static final int h0 = 2131230788;

		public static final int i = 2131230735;

		public static final int i0 = 2131230789;

		public static final int j = 2131230737;

		public static final int j0 = 2131230790;

		public static final int k = 2131230738;

		public static final int k0 = 2131230791;

		public static final int l = 2131230739;

		public static final int l0 = 2131230792;

		public static final int m = 2131230740;

		public static final int m0 = 2131230793;

		public static final int n = 2131230741;

		public static final int n0 = 2131230794;

		public static final int o = 2131230742;

		public static final int o0 = 2131230795;

		public static final int p = 2131230743;

		public static final int p0 = 2131230796;

		public static final int q = 2131230744;

		public static final int q0 = 2131230797;

		public static final int r = 2131230745;

		public static final int r0 = 2131230798;

		public static final int s = 2131230746;

		public static final int s0 = 2131230799;

		public static final int t = 2131230747;

		public static final int t0 = 2131230800;

		public static final int u = 2131230748;

		public static final int u0 = 2131230801;

		public static final int v = 2131230749;

		public static final int v0 = 2131230802;

		public static final int w = 2131230750;

		public static final int w0 = 2131230803;

		public static final int x = 2131230751;

		public static final int x0 = 2131230804;

		public static final int y = 2131230752;

		public static final int y0 = 2131230805;

		public static final int z = 2131230753;

		public static final int z0 = 2131230806;
	}

	/**
	 * Holder whose band starts at 2131296256. Its lowest name, a, is 72 above that, and its
	 * highest, U1 at 2131297755, is 1499 above. Values rise strictly in the order a to z, A to Z,
	 * a0 to z0, A0 to Z0, a1 to z1, then A1 to U1, with many uneven gaps. The name series stops at
	 * U1, so V1 to Z1 do not exist here.
	 */
	public static final class Id {
		private Id() {}

		public static final int A = 2131296396;

		public static final int A0 = 2131297012;

		public static final int A1 = 2131297354;

		public static final int B = 2131296468;

		public static final int B0 = 2131297019;

		public static final int B1 = 2131297356;

		public static final int C = 2131296472;

		public static final int C0 = 2131297023;

		public static final int C1 = 2131297362;

		public static final int D = 2131296493;

		public static final int D0 = 2131297027;

		public static final int D1 = 2131297363;

		public static final int E = 2131296497;

		public static final int E0 = 2131297028;

		public static final int E1 = 2131297372;

		public static final int F = 2131296498;

		public static final int F0 = 2131297034;

		public static final int F1 = 2131297373;

		public static final int G = 2131296513;

		public static final int G0 = 2131297035;

		public static final int G1 = 2131297383;

		public static final int H = 2131296523;

		public static final int H0 = 2131297036;

		public static final int H1 = 2131297384;

		public static final int I = 2131296531;

		public static final int I0 = 2131297057;

		public static final int I1 = 2131297390;

		public static final int J = 2131296532;

		public static final int J0 = 2131297060;

		public static final int J1 = 2131297393;

		public static final int K = 2131296533;

		public static final int K0 = 2131297073;

		public static final int K1 = 2131297398;

		public static final int L = 2131296543;

		public static final int L0 = 2131297091;

		public static final int L1 = 2131297399;

		public static final int M = 2131296560;

		public static final int M0 = 2131297093;

		public static final int M1 = 2131297405;

		public static final int N = 2131296561;

		public static final int N0 = 2131297126;

		public static final int N1 = 2131297412;

		public static final int O = 2131296572;

		public static final int O0 = 2131297142;

		public static final int O1 = 2131297415;

		public static final int P = 2131296573;

		public static final int P0 = 2131297147;

		/**
		 * P1 at 2131297714 is 299 above O1 at 2131297415, the largest gap in Id; P1 and Q1 are
		 * then adjacent.
		 */
		public static final int P1 = 2131297714;

		public static final int Q = 2131296576;

		public static final int Q0 = 2131297149;

		public static final int Q1 = 2131297715;

		public static final int R = 2131296577;

		public static final int R0 = 2131297183;

		public static final int R1 = 2131297735;

		public static final int S = 2131296578;

		public static final int S0 = 2131297184;

		public static final int S1 = 2131297748;

		public static final int T = 2131296579;

		public static final int T0 = 2131297185;

		public static final int T1 = 2131297752;

		public static final int U = 2131296580;

		public static final int U0 = 2131297186;

		/**
		 * Last and largest Id, 2131297755; there is no V1, so a new name in this series would be
		 * V1, with a value above 2131297755 to keep the order.
		 */
		public static final int U1 = 2131297755;

		public static final int V = 2131296591;

		public static final int V0 = 2131297187;

		public static final int W = 2131296611;

		public static final int W0 = 2131297190;

		public static final int X = 2131296617;

		public static final int X0 = 2131297192;

		public static final int Y = 2131296618;

		public static final int Y0 = 2131297193;

		public static final int Z = 2131296619;

		public static final int Z0 = 2131297194;

		/**
		 * a to u run by one each from 2131296328 to 2131296348; from v onward the steps widen, for
		 * example x at 2131296358 to y at 2131296376.
		 */
		public static final int a = 2131296328;

		public static final int a0 = 2131296620;

		public static final int a1 = 2131297195;

		public static final int b = 2131296329;

		public static final int b0 = 2131296648;

		public static final int b1 = 2131297196;

		public static final int c = 2131296330;

		public static final int c0 = 2131296651;

		public static final int c1 = 2131297197;

		public static final int d = 2131296331;

		public static final int d0 = 2131296652;

		public static final int d1 = 2131297198;

		public static final int e = 2131296332;

		public static final int e0 = 2131296660;

		public static final int e1 = 2131297199;

		public static final int f = 2131296333;

		public static final int f0 = 2131296661;

		public static final int f1 = 2131297200;

		public static final int g = 2131296334;

		public static final int g0 = 2131296662;

		public static final int g1 = 2131297201;

		public static final int h = 2131296335;

		public static final int h0 = 2131296667;

		public static final int h1 = 2131297203;

		public static final int i = 2131296336;

		public static final int i0 = 2131296713;

		public static final int i1 = 2131297241;

		public static final int j = 2131296337;

		public static final int j0 = 2131296714;

		public static final int j1 = 2131297242;

		public static final int k = 2131296338;

		public static final int k0 = 2131296737;

		public static final int k1 = 2131297243;

		public static final int l = 2131296339;

		public static final int l0 = 2131296738;

		public static final int l1 = 2131297244;

		public static final int m = 2131296340;

		public static final int m0 = 2131296760;

		public static final int m1 = 2131297251;

		public static final int n = 2131296341;

		public static final int n0 = 2131296764;

		public static final int n1 = 2131297252;

		public static final int o = 2131296342;

		public static final int o0 = 2131296771;

		public static final int o1 = 2131297253;

		public static final int p = 2131296343;

		public static final int p0 = 2131296775;

		public static final int p1 = 2131297254;

		public static final int q = 2131296344;

		public static final int q0 = 2131296874;

		public static final int q1 = 2131297261;

		public static final int r = 2131296345;

		public static final int r0 = 2131296882;

		public static final int r1 = 2131297263;

		public static final int s = 2131296346;

		public static final int s0 = 2131296893;

		public static final int s1 = 2131297267;

		public static final int t = 2131296347;

		public static final int t0 = 2131296895;

		public static final int t1 = 2131297268;

		public static final int u = 2131296348;

		public static final int u0 = 2131296899;

		public static final int u1 = 2131297269;

		public static final int v = 2131296352;

		public static final int v0 = 2131296900;

		public static final int v1 = 2131297276;

		public static final int w = 2131296355;

		public static final int w0 = 2131296958;

		public static final int w1 = 2131297282;

		public static final int x = 2131296358;

		public static final int x0 = 2131296975;

		public static final int x1 = 2131297286;

		public static final int y = 2131296376;

		public static final int y0 = 2131296978;

		public static final int y1 = 2131297287;

		public static final int z = 2131296390;

		public static final int z0 = 2131296979;

		public static final int z1 = 2131297312;
	}

	/**
	 * Nine constants in the band starting at 2131361792. Because this class is named Integer, code
	 * inside Resource that writes Integer.MAX_VALUE or Integer.parseInt would look them up here,
	 * find no such member and fail to compile; the library class must be written java.lang.Integer
	 * there.
	 */
	public static final class Integer {
		private Integer() {}

		/**
		 * Equals the band start 2131361792; a to e rise by one each to 2131361796, then f is
		 * 2131361798, skipping one.
		 */
		public static final int a = 2131361792;

		public static final int b = 2131361793;

		public static final int c = 2131361794;

		public static final int d = 2131361795;

		public static final int e = 2131361796;

		/**
		 * f, g, h and i step by 2, 3, 11 and 1: 2131361798, 2131361801, 2131361812, 2131361813.
		 */
		public static final int f = 2131361798;

		public static final int g = 2131361801;

		public static final int h = 2131361812;

		public static final int i = 2131361813;
	}

	/**
	 * Holder whose band starts at 2131492864, two bands above Integer's, because 2131361792 plus
	 * 65536 gives 2131427328, and no holder here uses that band. Values rise strictly in the order
	 * a to z, A to Z, then a0 to f0.
	 */
	public static final class Layout {
		private Layout() {}

		/**
		 * A is 2131492997, a jump of 107 from z at 2131492890; A to M then rise by one each to
		 * 2131493009.
		 */
		public static final int A = 2131492997;

		public static final int B = 2131492998;

		public static final int C = 2131492999;

		public static final int D = 2131493000;

		public static final int E = 2131493001;

		public static final int F = 2131493002;

		public static final int G = 2131493003;

		public static final int H = 2131493004;

		public static final int I = 2131493005;

		public static final int J = 2131493006;

		public static final int K = 2131493007;

		public static final int L = 2131493008;

		public static final int M = 2131493009;

		/**
		 * N jumps from M at 2131493009 to 2131493362; N through d0... no, N through b0 rise by one
		 * each, ending at 2131493376.
		 */
		public static final int N = 2131493362;

		public static final int O = 2131493363;

		public static final int P = 2131493364;

		public static final int Q = 2131493365;

		public static final int R = 2131493366;

		public static final int S = 2131493367;

		public static final int T = 2131493368;

		public static final int U = 2131493369;

		public static final int V = 2131493370;

		public static final int W = 2131493371;

		public static final int X = 2131493372;

		public static final int Y = 2131493373;

		public static final int Z = 2131493374;

		/**
		 * Lowest Layout value, exactly the band start 2131492864; a to k take offsets 0 to 10.
		 */
		public static final int a = 2131492864;

		public static final int a0 = 2131493375;

		public static final int b = 2131492865;

		public static final int b0 = 2131493376;

		public static final int c = 2131492866;

		public static final int c0 = 2131493388;

		public static final int d = 2131492867;

		public static final int d0 = 2131493389;

		public static final int e = 2131492868;

		public static final int e0 = 2131493390;

		public static final int f = 2131492869;

		/**
		 * Largest Layout value, 2131493400, 10 above e0; f0 is the last name in this holder.
		 */
		public static final int f0 = 2131493400;

		public static final int g = 2131492870;

		public static final int h = 2131492871;

		public static final int i = 2131492872;

		public static final int j = 2131492873;

		public static final int k = 2131492874;

		/**
		 * l is 2131492876, two above k at 2131492874, so 2131492875 has no Layout name.
		 */
		public static final int l = 2131492876;

		public static final int m = 2131492877;

		public static final int n = 2131492878;

		public static final int o = 2131492879;

		public static final int p = 2131492880;

		public static final int q = 2131492881;

		public static final int r = 2131492882;

		public static final int s = 2131492883;

		public static final int t = 2131492884;

		public static final int u = 2131492885;

		public static final int v = 2131492886;

		public static final int w = 2131492887;

		public static final int x = 2131492888;

		public static final int y = 2131492889;

		public static final int z = 2131492890;
	}

	/**
	 * Holder whose band starts at 2131755008, four bands above Layout's (2131492864 plus 4 times
	 * 65536). Its values rise strictly in the order a to z, then A and B. The upper names jump
	 * widely, with B at 2131755373.
	 */
	public static final class Mipmap {
		private Mipmap() {}

		/**
		 * A at 2131755255 is 39 above z at 2131755216; B is a further 118 above, the largest value
		 * here.
		 */
		public static final int A = 2131755255;

		public static final int B = 2131755373;

		/**
		 * Lowest Mipmap value, exactly the band start 2131755008; a to h then rise by one each to
		 * 2131755015.
		 */
		public static final int a = 2131755008;

		public static final int b = 2131755009;

		public static final int c = 2131755010;

		public static final int d = 2131755011;

		public static final int e = 2131755012;

		public static final int f = 2131755013;

		public static final int g = 2131755014;

		public static final int h = 2131755015;

		public static final int i = 2131755026;

		public static final int j = 2131755027;

		public static final int k = 2131755028;

		public static final int l = 2131755029;

		public static final int m = 2131755030;

		public static final int n = 2131755031;

		public static final int o = 2131755032;

		public static final int p = 2131755033;

		public static final int q = 2131755034;

		public static final int r = 2131755039;

		public static final int s = 2131755042;

		public static final int t = 2131755052;

		public static final int u = 2131755060;

		/**
		 * v at 2131755212 comes 152 above u at 2131755060; v to z then run by one each to
		 * 2131755216.
		 */
		public static final int v = 2131755212;

		public static final int w = 2131755213;

		public static final int x = 2131755214;

		public static final int y = 2131755215;

		public static final int z = 2131755216;
	}

	/**
	 * Largest holder by value, with a band starting at 2131820544 and its lowest name, a, at
	 * 2131820547. Unlike the other holders, name order does not strictly follow value order here:
	 * k is below j, C0 is below B0, and H3 to P3 sit below all of A3 to G3. So a value cannot be
	 * inferred from a name's neighbours. Because the class is named String, code inside Resource
	 * must write java.lang.String for text.
	 */
	public static final class String {
		private String() {}

		public static final int A = 2131820585;

		public static final int A0 = 2131820634;

		public static final int A1 = 2131820740;

		public static final int A2 = 2131820874;

		public static final int A3 = 2131821036;

		public static final int A4 = 2131821102;

		public static final int A5 = 2131821157;

		public static final int B = 2131820586;

		public static final int B0 = 2131820687;

		public static final int B1 = 2131820741;

		public static final int B2 = 2131820875;

		public static final int B3 = 2131821037;

		public static final int B4 = 2131821105;

		public static final int B5 = 2131821158;

		public static final int C = 2131820587;

		/**
		 * C0 is 2131820679, below B0 at 2131820687 and A0 at 2131820634 is lower still, so within
		 * A0 to L0 the values are not in name order.
		 */
		public static final int C0 = 2131820679;

		public static final int C1 = 2131820742;

		public static final int C2 = 2131820876;

		public static final int C3 = 2131821038;

		public static final int C4 = 2131821106;

		public static final int C5 = 2131821161;

		public static final int D = 2131820588;

		public static final int D0 = 2131820680;

		public static final int D1 = 2131820743;

		public static final int D2 = 2131820877;

		public static final int D3 = 2131821039;

		public static final int D4 = 2131821107;

		public static final int D5 = 2131821162;

		public static final int E = 2131820589;

		public static final int E0 = 2131820681;

		public static final int E1 = 2131820744;

		public static final int E2 = 2131820878;

		public static final int E3 = 2131821042;

		public static final int E4 = 2131821108;

		public static final int E5 = 2131821163;

		public static final int F = 2131820590;

		public static final int F0 = 2131820682;

		public static final int F1 = 2131820745;

		public static final int F2 = 2131820879;

		public static final int F3 = 2131821043;

		public static final int F4 = 2131821109;

		public static final int F5 = 2131821164;

		public static final int G = 2131820591;

		public static final int G0 = 2131820688;

		public static final int G1 = 2131820746;

		public static final int G2 = 2131820880;

		public static final int G3 = 2131821044;

		public static final int G4 = 2131821110;

		public static final int G5 = 2131821165;

		public static final int H = 2131820592;

		public static final int H0 = 2131820689;

		public static final int H1 = 2131820747;

		public static final int H2 = 2131820881;

		/**
		 * H3 is 2131820957, while A3 to G3 run from 2131821036 to 2131821044; the capital-3 series
		 * therefore drops back by 79 at H3.
		 */
		public static final int H3 = 2131820957;

		public static final int H4 = 2131821111;

		public static final int H5 = 2131821166;

		public static final int I = 2131820593;

		public static final int I0 = 2131820690;

		public static final int I1 = 2131820748;

		public static final int I2 = 2131820882;

		public static final int I3 = 2131820958;

		public static final int I4 = 2131821112;

		public static final int I5 = 2131821167;

		public static final int J = 2131820594;

		public static final int J0 = 2131820691;

		public static final int J1 = 2131820749;

		public static final int J2 = 2131820883;

		public static final int J3 = 2131820959;

		public static final int J4 = 2131821113;

		public static final int J5 = 2131821168;

		public static final int K = 2131820595;

		public static final int K0 = 2131820701;

		public static final int K1 = 2131820750;

		public static final int K2 = 2131820884;

		public static final int K3 = 2131820960;

		public static final int K4 = 2131821114;

		public static final int K5 = 2131821169;

		public static final int L = 2131820596;

		public static final int L0 = 2131820697;

		public static final int L1 = 2131820751;

		public static final int L2 = 2131820885;

		public static final int L3 = 2131820961;

		public static final int L4 = 2131821115;

		/**
		 * Largest value in the file, 2131821171. Integer.MAX_VALUE is 2147483647, so 15662476
		 * numbers of headroom remain above it.
		 */
		public static final int L5 = 2131821171;

		public static final int M = 2131820598;

		public static final int M0 = 2131820698;

		public static final int M1 = 2131820752;

		public static final int M2 = 2131820886;

		public static final int M3 = 2131820964;

		public static final int M4 = 2131821116;

		public static final int N = 2131820599;

		public static final int N0 = 2131820699;

		public static final int N1 = 2131820753;

		public static final int N2 = 2131820887;

		public static final int N3 = 2131820962;

		public static final int N4 = 2131821117;

		public static final int O = 2131820600;

		public static final int O0 = 2131820700;

		public static final int O1 = 2131820754;

		public static final int O2 = 2131820888;

		public static final int O3 = 2131820963;

		public static final int O4 = 2131821118;

		public static final int P = 2131820601;

		public static final int P0 = 2131820702;

		public static final int P1 = 2131820755;

		public static final int P2 = 2131820889;

		public static final int P3 = 2131820965;

		public static final int P4 = 2131821119;

		public static final int Q = 2131820602;

		public static final int Q0 = 2131820703;

		public static final int Q1 = 2131820756;

		public static final int Q2 = 2131820890;

		public static final int Q3 = 2131820966;

		public static final int Q4 = 2131821120;

		public static final int R = 2131820603;

		public static final int R0 = 2131820705;

		public static final int R1 = 2131820757;

		public static final int R2 = 2131820891;

		public static final int R3 = 2131820969;

		public static final int R4 = 2131821121;

		public static final int S = 2131820604;

		public static final int S0 = 2131820706;

		public static final int S1 = 2131820758;

		public static final int S2 = 2131820892;

		public static final int S3 = 2131820967;

		public static final int S4 = 2131821122;

		public static final int T = 2131820605;

		public static final int T0 = 2131820707;

		public static final int T1 = 2131820760;

		public static final int T2 = 2131820893;

		public static final int T3 = 2131820968;

		public static final int T4 = 2131821123;

		public static final int U = 2131820606;

		public static final int U0 = 2131820708;

		public static final int U1 = 2131820761;

		public static final int U2 = 2131820894;

		public static final int U3 = 2131820971;

		public static final int U4 = 2131821124;

		public static final int V = 2131820607;

		public static final int V0 = 2131820709;

		public static final int V1 = 2131820762;

		public static final int V2 = 2131820895;

		public static final int V3 = 2131820972;

		public static final int V4 = 2131821125;

		public static final int W = 2131820608;

		public static final int W0 = 2131820710;

		public static final int W1 = 2131820763;

		public static final int W2 = 2131820896;

		public static final int W3 = 2131820973;

		public static final int W4 = 2131821126;

		public static final int X = 2131820609;

		public static final int X0 = 2131820711;

		public static final int X1 = 2131820805;

		public static final int X2 = 2131820898;

		public static final int X3 = 2131820976;

		public static final int X4 = 2131821127;

		public static final int Y = 2131820610;

		public static final int Y0 = 2131820712;

		public static final int Y1 = 2131820806;

		public static final int Y2 = 2131820899;

		public static final int Y3 = 2131820974;

		public static final int Y4 = 2131821128;

		public static final int Z = 2131820611;

		public static final int Z0 = 2131820713;

		public static final int Z1 = 2131820811;

		public static final int Z2 = 2131820900;

		public static final int Z3 = 2131820975;

		public static final int Z4 = 2131821129;

		/**
		 * Lowest String value, 2131820547, 3 above the band start 2131820544.
		 */
		public static final int a = 2131820547;

		public static final int a0 = 2131820612;

		public static final int a1 = 2131820714;

		public static final int a2 = 2131820812;

		public static final int a3 = 2131820901;

		public static final int a4 = 2131820977;

		public static final int a5 = 2131821130;

		public static final int b = 2131820548;

		public static final int b0 = 2131820613;

		public static final int b1 = 2131820715;

		public static final int b2 = 2131820813;

		public static final int b3 = 2131820902;

		public static final int b4 = 2131820978;

		public static final int b5 = 2131821131;

		public static final int c = 2131820550;

		public static final int c0 = 2131820614;

		public static final int c1 = 2131820716;

		public static final int c2 = 2131820814;

		public static final int c3 = 2131820903;

		public static final int c4 = 2131820979;

		public static final int c5 = 2131821132;

		public static final int d = 2131820551;

		public static final int d0 = 2131820619;

		public static final int d1 = 2131820722;

		public static final int d2 = 2131820815;

		public static final int d3 = 2131820904;

		public static final int d4 = 2131820980;

		public static final int d5 = 2131821133;

		public static final int e = 2131820553;

		public static final int e0 = 2131820620;

		public static final int e1 = 2131820723;

		public static final int e2 = 2131820816;

		public static final int e3 = 2131820905;

		public static final int e4 = 2131820981;

		public static final int e5 = 2131821134;

		public static final int f = 2131820559;

		public static final int f0 = 2131820621;

		public static final int f1 = 2131820717;

		public static final int f2 = 2131820817;

		public static final int f3 = 2131820906;

		public static final int f4 = 2131820982;

		public static final int f5 = 2131821135;

		public static final int g = 2131820560;

		public static final int g0 = 2131820655;

		public static final int g1 = 2131820718;

		public static final int g2 = 2131820818;

		public static final int g3 = 2131820907;

		public static final int g4 = 2131820983;

		public static final int g5 = 2131821136;

		public static final int h = 2131820561;

		public static final int h0 = 2131820656;

		public static final int h1 = 2131820719;

		public static final int h2 = 2131820819;

		public static final int h3 = 2131820908;

		public static final int h4 = 2131820984;

		public static final int h5 = 2131821137;

		public static final int i = 2131820562;

		public static final int i0 = 2131820657;

		public static final int i1 = 2131820720;

		public static final int i2 = 2131820820;

		public static final int i3 = 2131820909;

		public static final int i4 = 2131821086;

		public static final int i5 = 2131821138;

		public static final int j = 2131820566;

		public static final int j0 = 2131820658;

		public static final int j1 = 2131820721;

		public static final int j2 = 2131820821;

		public static final int j3 = 2131820910;

		public static final int j4 = 2131821087;

		public static final int j5 = 2131821139;

		/**
		 * k is 2131820565, one below j at 2131820566, an example of the name order and value order
		 * disagreeing in this holder.
		 */
		public static final int k = 2131820565;

		public static final int k0 = 2131820659;

		public static final int k1 = 2131820724;

		public static final int k2 = 2131820822;

		public static final int k3 = 2131820911;

		public static final int k4 = 2131821088;

		public static final int k5 = 2131821140;

		public static final int l = 2131820570;

		public static final int l0 = 2131820660;

		public static final int l1 = 2131820725;

		public static final int l2 = 2131820823;

		public static final int l3 = 2131820912;

		public static final int l4 = 2131821089;

		public static final int l5 = 2131821141;

		public static final int m = 2131820571;

		public static final int m0 = 2131820661;

		public static final int m1 = 2131820726;

		public static final int m2 = 2131820826;

		public static final int m3 = 2131820913;

		public static final int m4 = 2131821090;

		public static final int m5 = 2131821142;

		public static final int n = 2131820572;

		public static final int n0 = 2131820622;

		public static final int n1 = 2131820727;

		public static final int n2 = 2131820833;

		public static final int n3 = 2131820914;

		public static final int n4 = 2131821091;

		public static final int n5 = 2131821143;

		public static final int o = 2131820573;

		public static final int o0 = 2131820623;

		public static final int o1 = 2131820728;

		public static final int o2 = 2131820828;

		public static final int o3 = 2131820915;

		public static final int o4 = 2131821092;

		public static final int o5 = 2131821144;

		public static final int p = 2131820574;

		public static final int p0 = 2131820624;

		public static final int p1 = 2131820729;

		public static final int p2 = 2131820829;

		public static final int p3 = 2131820916;

		public static final int p4 = 2131821093;

		public static final int p5 = 2131821145;

		public static final int q = 2131820575;

		public static final int q0 = 2131820628;

		public static final int q1 = 2131820730;

		public static final int q2 = 2131820830;

		public static final int q3 = 2131820927;

		public static final int q4 = 2131821094;

		public static final int q5 = 2131821146;

		public static final int r = 2131820576;

		public static final int r0 = 2131820625;

		public static final int r1 = 2131820731;

		public static final int r2 = 2131820831;

		public static final int r3 = 2131820928;

		public static final int r4 = 2131821095;

		public static final int r5 = 2131821147;

		public static final int s = 2131820577;

		public static final int s0 = 2131820626;

		public static final int s1 = 2131820732;

		public static final int s2 = 2131820832;

		public static final int s3 = 2131820929;

		public static final int s4 = 2131821096;

		public static final int s5 = 2131821148;

		public static final int t = 2131820578;

		public static final int t0 = 2131820627;

		public static final int t1 = 2131820733;

		public static final int t2 = 2131820834;

		public static final int t3 = 2131820930;

		public static final int t4 = 2131821097;

		public static final int t5 = 2131821149;

		public static final int u = 2131820579;

		public static final int u0 = 2131820629;

		public static final int u1 = 2131820734;

		public static final int u2 = 2131820835;

		public static final int u3 = 2131820932;

		public static final int u4 = 2131821103;

		public static final int u5 = 2131821150;

		public static final int v = 2131820580;

		public static final int v0 = 2131820630;

		public static final int v1 = 2131820735;

		public static final int v2 = 2131820869;

		public static final int v3 = 2131820935;

		public static final int v4 = 2131821104;

		public static final int v5 = 2131821151;

		public static final int w = 2131820581;

		public static final int w0 = 2131820631;

		public static final int w1 = 2131820736;

		public static final int w2 = 2131820870;

		public static final int w3 = 2131820937;

		public static final int w4 = 2131821098;

		public static final int w5 = 2131821152;

		public static final int x = 2131820582;

		public static final int x0 = 2131820635;

		public static final int x1 = 2131820737;

		public static final int x2 = 2131820871;

		public static final int x3 = 2131820954;

		public static final int x4 = 2131821099;

		public static final int x5 = 2131821153;

		public static final int y = 2131820583;

		public static final int y0 = 2131820632;

		public static final int y1 = 2131820738;

		public static final int y2 = 2131820872;

		public static final int y3 = 2131820955;

		public static final int y4 = 2131821100;

		public static final int y5 = 2131821154;

		public static final int z = 2131820584;

		public static final int z0 = 2131820633;

		public static final int z1 = 2131820739;

		public static final int z2 = 2131820873;

		public static final int z3 = 2131820956;

		public static final int z4 = 2131821101;

		/**
		 * z5 at 2131821156 is below A5 at 2131821157 by one; the 5-suffix series continues through
		 * L5 but has no M5 to Z5.
		 */
		public static final int z5 = 2131821156;
	}

	/**
	 * Unlike every other holder, Styleable mixes small int positions with int[] lists, and names a
	 * field either an int or an int[], never both. Names follow the sequence a to z, A to Z, then
	 * the same with suffix 0 through 9, then suffix a, then suffix b. Right after each array in
	 * that sequence come int fields counting 0 up to its length minus one: after the 29-element
	 * array a, b to D hold 0 to 28. Inserting or removing an array element shifts every later
	 * position, so those int fields must shift with it.
	 */
	public static final class Styleable {
		private Styleable() {}

		/**
		 * A is 25 because it is the 26th position after array a: b is 0, c is 1, ..., z is 24, A
		 * is 25.
		 */
		public static final int A = 25;

		public static final int A0 = 1;

		public static final int A1 = 18;

		public static final int A2 = 70;

		public static final int A3 = 122;

		public static final int A4 = 1;

		public static final int A5 = 1;

		public static final int A6 = 0;

		public static final int A7 = 11;

		public static final int A8 = 13;

		public static final int A9 = 3;

		public static final int Aa = 55;

		public static final int B = 26;

		public static final int B0 = 2;

		public static final int B1 = 19;

		public static final int B2 = 71;

		public static final int B3 = 123;

		public static final int B5 = 2;

		public static final int B6 = 1;

		public static final int B9 = 4;

		public static final int Ba = 56;

		public static final int C = 27;

		public static final int C0 = 3;

		public static final int C1 = 20;

		public static final int C2 = 72;

		/**
		 * C3 is 124, the largest int in this holder. It is the last of the 125 positions i1 to C3
		 * that follow the 125-element array h1, so h1[C3] reads its final element.
		 */
		public static final int C3 = 124;

		public static final int C4 = 0;

		public static final int C6 = 2;

		public static final int C7 = 0;

		public static final int C8 = 0;

		public static final int C9 = 5;

		public static final int Ca = 57;

		public static final int D = 28;

		public static final int D1 = 21;

		public static final int D2 = 73;

		public static final int D4 = 1;

		public static final int D5 = 0;

		public static final int D6 = 3;

		public static final int D8 = 1;

		public static final int D9 = 6;

		public static final int Da = 58;

		public static final int E0 = 0;

		public static final int E1 = 22;

		public static final int E2 = 74;

		public static final int E3 = 0;

		public static final int E4 = 2;

		public static final int E5 = 1;

		public static final int E6 = 4;

		public static final int E7 = 0;

		public static final int E8 = 2;

		public static final int E9 = 7;

		public static final int Ea = 59;

		/**
		 * F is 0 and the only position after the one-element array E, so E[F] is the sole valid
		 * read from E; H plays the same role for G.
		 */
		public static final int F = 0;

		public static final int F0 = 1;

		public static final int F1 = 23;

		public static final int F2 = 75;

		public static final int F3 = 1;

		public static final int F5 = 2;

		public static final int F6 = 5;

		public static final int F9 = 8;

		public static final int Fa = 60;

		public static final int G0 = 2;

		public static final int G1 = 24;

		public static final int G2 = 76;

		public static final int G3 = 2;

		public static final int G4 = 0;

		public static final int G5 = 3;

		public static final int G6 = 6;

		public static final int G7 = 0;

		public static final int G8 = 0;

		public static final int G9 = 9;

		public static final int Ga = 61;

		/**
		 * H is 0, the single position after the one-element array G; G holds only 16843071.
		 */
		public static final int H = 0;

		public static final int H0 = 3;

		public static final int H1 = 25;

		public static final int H2 = 77;

		public static final int H3 = 3;

		public static final int H4 = 1;

		public static final int H5 = 4;

		public static final int H6 = 7;

		public static final int H7 = 1;

		public static final int H8 = 1;

		public static final int H9 = 10;

		public static final int I0 = 4;

		public static final int I1 = 26;

		public static final int I2 = 78;

		public static final int I3 = 4;

		public static final int I4 = 2;

		public static final int I5 = 5;

		public static final int I6 = 8;

		public static final int I7 = 2;

		public static final int I8 = 2;

		public static final int I9 = 11;

		public static final int Ia = 0;

		public static final int J0 = 5;

		public static final int J1 = 27;

		public static final int J2 = 79;

		public static final int J3 = 5;

		public static final int J4 = 3;

		public static final int J5 = 6;

		public static final int J7 = 3;

		public static final int J8 = 3;

		public static final int J9 = 12;

		public static final int Ja = 1;

		/**
		 * K through P hold 0 to 5, the six positions of array J; no position follows the empty
		 * array I.
		 */
		public static final int K = 0;

		public static final int K0 = 6;

		public static final int K1 = 28;

		public static final int K2 = 80;

		public static final int K3 = 6;

		public static final int K5 = 7;

		public static final int K6 = 0;

		public static final int K7 = 4;

		public static final int K8 = 4;

		public static final int K9 = 13;

		public static final int Ka = 2;

		public static final int L = 1;

		public static final int L1 = 29;

		public static final int L2 = 81;

		public static final int L3 = 7;

		public static final int L4 = 0;

		public static final int L5 = 8;

		public static final int L6 = 1;

		public static final int L7 = 5;

		public static final int L8 = 5;

		public static final int L9 = 14;

		public static final int La = 3;

		public static final int M = 2;

		public static final int M0 = 0;

		public static final int M1 = 30;

		public static final int M2 = 82;

		public static final int M3 = 8;

		public static final int M4 = 1;

		public static final int M6 = 2;

		public static final int M7 = 6;

		public static final int M8 = 6;

		public static final int M9 = 15;

		public static final int Ma = 4;

		public static final int N = 3;

		public static final int N0 = 1;

		public static final int N1 = 31;

		public static final int N2 = 83;

		public static final int N3 = 9;

		public static final int N5 = 0;

		public static final int N6 = 3;

		public static final int N7 = 7;

		public static final int N8 = 7;

		public static final int N9 = 16;

		public static final int Na = 5;

		public static final int O = 4;

		public static final int O0 = 2;

		public static final int O1 = 32;

		public static final int O2 = 84;

		public static final int O3 = 10;

		public static final int O4 = 0;

		public static final int O5 = 1;

		public static final int O6 = 4;

		public static final int O7 = 8;

		public static final int O8 = 8;

		public static final int O9 = 17;

		public static final int Oa = 6;

		public static final int P = 5;

		public static final int P0 = 3;

		public static final int P1 = 33;

		public static final int P2 = 85;

		public static final int P3 = 11;

		public static final int P4 = 1;

		public static final int P5 = 2;

		public static final int P6 = 5;

		public static final int P7 = 9;

		public static final int P8 = 9;

		public static final int P9 = 18;

		public static final int Pa = 7;

		public static final int Q0 = 4;

		public static final int Q1 = 34;

		public static final int Q2 = 86;

		public static final int Q4 = 2;

		public static final int Q5 = 3;

		public static final int Q6 = 6;

		public static final int Q7 = 10;

		public static final int Q8 = 10;

		public static final int Q9 = 19;

		public static final int Qa = 8;

		public static final int R = 0;

		public static final int R0 = 5;

		public static final int R1 = 35;

		public static final int R2 = 87;

		public static final int R3 = 0;

		public static final int R4 = 3;

		public static final int R6 = 7;

		public static final int R7 = 11;

		public static final int R8 = 11;

		public static final int R9 = 20;

		public static final int Ra = 9;

		public static final int S = 1;

		public static final int S0 = 6;

		public static final int S1 = 36;

		public static final int S2 = 88;

		public static final int S3 = 1;

		public static final int S4 = 4;

		public static final int S5 = 0;

		public static final int S6 = 8;

		public static final int S7 = 12;

		public static final int S8 = 12;

		public static final int S9 = 21;

		public static final int Sa = 10;

		public static final int T0 = 7;

		public static final int T1 = 37;

		public static final int T2 = 89;

		public static final int T3 = 2;

		public static final int T4 = 5;

		public static final int T5 = 1;

		public static final int T6 = 9;

		public static final int T7 = 13;

		public static final int T8 = 13;

		public static final int T9 = 22;

		public static final int Ta = 11;

		public static final int U = 0;

		public static final int U0 = 8;

		public static final int U1 = 38;

		public static final int U2 = 90;

		public static final int U3 = 3;

		public static final int U4 = 6;

		public static final int U6 = 10;

		public static final int U7 = 14;

		public static final int U8 = 14;

		public static final int U9 = 23;

		public static final int Ua = 12;

		public static final int V = 1;

		public static final int V0 = 9;

		public static final int V1 = 39;

		public static final int V2 = 91;

		public static final int V3 = 4;

		public static final int V5 = 0;

		public static final int V6 = 11;

		public static final int V7 = 15;

		public static final int V8 = 15;

		public static final int V9 = 24;

		public static final int Va = 13;

		public static final int W = 2;

		public static final int W0 = 10;

		public static final int W1 = 40;

		public static final int W2 = 92;

		public static final int W3 = 5;

		public static final int W4 = 0;

		public static final int W5 = 1;

		public static final int W6 = 12;

		public static final int W7 = 16;

		public static final int W8 = 16;

		public static final int W9 = 25;

		public static final int Wa = 14;

		public static final int X = 3;

		public static final int X0 = 11;

		public static final int X1 = 41;

		public static final int X2 = 93;

		public static final int X3 = 6;

		public static final int X4 = 1;

		public static final int X5 = 2;

		public static final int X6 = 13;

		public static final int X8 = 17;

		public static final int X9 = 26;

		public static final int Xa = 15;

		public static final int Y = 4;

		public static final int Y0 = 12;

		public static final int Y1 = 42;

		public static final int Y2 = 94;

		public static final int Y3 = 7;

		public static final int Y4 = 2;

		public static final int Y5 = 3;

		public static final int Y6 = 14;

		public static final int Y7 = 0;

		public static final int Y8 = 18;

		public static final int Y9 = 27;

		public static final int Ya = 16;

		public static final int Z = 5;

		public static final int Z0 = 13;

		public static final int Z1 = 43;

		public static final int Z2 = 95;

		public static final int Z3 = 8;

		public static final int Z4 = 3;

		public static final int Z5 = 4;

		public static final int Z6 = 15;

		public static final int Z7 = 1;

		public static final int Z8 = 19;

		public static final int Z9 = 28;

		public static final int Za = 17;

		public static final int a0 = 6;

		public static final int a1 = 14;

		public static final int a2 = 44;

		public static final int a3 = 96;

		public static final int a4 = 9;

		public static final int a5 = 4;

		public static final int a6 = 5;

		public static final int a7 = 16;

		public static final int a8 = 2;

		public static final int a9 = 20;

		public static final int aa = 29;

		public static final int ab = 18;

		/**
		 * b is 0, the first position after array a; from b through D the values climb by one
		 * without a gap to 28.
		 */
		public static final int b = 0;

		public static final int b0 = 7;

		public static final int b1 = 15;

		public static final int b2 = 45;

		public static final int b3 = 97;

		public static final int b4 = 10;

		public static final int b5 = 5;

		public static final int b7 = 17;

		public static final int b8 = 3;

		public static final int b9 = 21;

		public static final int ba = 30;

		public static final int bb = 19;

		public static final int c = 1;

		public static final int c1 = 16;

		public static final int c2 = 46;

		public static final int c3 = 98;

		public static final int c4 = 11;

		public static final int c5 = 6;

		public static final int c6 = 0;

		public static final int c7 = 18;

		public static final int c8 = 4;

		public static final int c9 = 22;

		public static final int ca = 31;

		public static final int cb = 20;

		public static final int d = 2;

		public static final int d0 = 0;

		public static final int d1 = 17;

		public static final int d2 = 47;

		public static final int d3 = 99;

		public static final int d4 = 12;

		public static final int d5 = 7;

		public static final int d6 = 1;

		public static final int d7 = 19;

		public static final int d8 = 5;

		public static final int d9 = 23;

		public static final int da = 32;

		public static final int db = 21;

		public static final int e = 3;

		public static final int e0 = 1;

		public static final int e1 = 18;

		public static final int e2 = 48;

		public static final int e3 = 100;

		public static final int e6 = 2;

		public static final int e7 = 20;

		public static final int e8 = 6;

		public static final int e9 = 24;

		public static final int ea = 33;

		public static final int eb = 22;

		public static final int f = 4;

		public static final int f0 = 2;

		public static final int f1 = 19;

		public static final int f2 = 49;

		public static final int f3 = 101;

		public static final int f4 = 0;

		public static final int f5 = 0;

		public static final int f6 = 3;

		public static final int f8 = 7;

		public static final int fa = 34;

		public static final int fb = 23;

		public static final int g = 5;

		public static final int g0 = 3;

		public static final int g1 = 20;

		public static final int g2 = 50;

		public static final int g3 = 102;

		public static final int g5 = 1;

		public static final int g6 = 4;

		public static final int g7 = 0;

		public static final int g9 = 0;

		public static final int ga = 35;

		public static final int gb = 24;

		public static final int h = 6;

		public static final int h0 = 4;

		public static final int h2 = 51;

		public static final int h3 = 103;

		public static final int h4 = 0;

		public static final int h5 = 2;

		public static final int h6 = 5;

		public static final int h7 = 1;

		public static final int h8 = 0;

		public static final int h9 = 1;

		public static final int ha = 36;

		public static final int hb = 25;

		public static final int i = 7;

		public static final int i0 = 5;

		/**
		 * i1 is 0 and starts the longest run of positions, i1 through C3, reaching 124 and
		 * matching the 125 elements of array h1.
		 */
		public static final int i1 = 0;

		public static final int i2 = 52;

		public static final int i3 = 104;

		public static final int i4 = 1;

		public static final int i5 = 3;

		public static final int i6 = 6;

		public static final int i7 = 2;

		public static final int i8 = 1;

		public static final int i9 = 2;

		public static final int ia = 37;

		public static final int ib = 26;

		public static final int j = 8;

		public static final int j0 = 6;

		public static final int j1 = 1;

		public static final int j2 = 53;

		public static final int j3 = 105;

		public static final int j4 = 2;

		public static final int j5 = 4;

		public static final int j6 = 7;

		public static final int j8 = 2;

		public static final int j9 = 3;

		public static final int ja = 38;

		public static final int jb = 27;

		public static final int k = 9;

		public static final int k0 = 7;

		public static final int k1 = 2;

		public static final int k2 = 54;

		public static final int k3 = 106;

		public static final int k4 = 3;

		public static final int k5 = 5;

		public static final int k6 = 8;

		public static final int k7 = 0;

		public static final int k8 = 3;

		public static final int k9 = 4;

		public static final int ka = 39;

		public static final int kb = 28;

		public static final int l = 10;

		public static final int l1 = 3;

		public static final int l2 = 55;

		public static final int l3 = 107;

		public static final int l4 = 4;

		public static final int l5 = 6;

		public static final int l6 = 9;

		public static final int l8 = 4;

		public static final int l9 = 5;

		public static final int la = 40;

		public static final int lb = 29;

		public static final int m = 11;

		public static final int m0 = 0;

		public static final int m1 = 4;

		public static final int m2 = 56;

		public static final int m3 = 108;

		public static final int m4 = 5;

		public static final int m5 = 7;

		public static final int m6 = 10;

		public static final int m7 = 0;

		public static final int m9 = 6;

		public static final int ma = 41;

		public static final int n = 12;

		public static final int n0 = 1;

		public static final int n1 = 5;

		public static final int n2 = 57;

		public static final int n3 = 109;

		public static final int n4 = 6;

		public static final int n5 = 8;

		public static final int n6 = 11;

		public static final int n7 = 1;

		public static final int n8 = 0;

		public static final int n9 = 7;

		public static final int na = 42;

		public static final int nb = 0;

		public static final int o = 13;

		public static final int o0 = 2;

		public static final int o1 = 6;

		public static final int o2 = 58;

		public static final int o3 = 110;

		public static final int o4 = 7;

		public static final int o5 = 9;

		public static final int o6 = 12;

		public static final int o8 = 1;

		public static final int o9 = 8;

		public static final int oa = 43;

		public static final int ob = 1;

		public static final int p = 14;

		public static final int p0 = 3;

		public static final int p1 = 7;

		public static final int p2 = 59;

		public static final int p3 = 111;

		public static final int p4 = 8;

		public static final int p5 = 10;

		public static final int p6 = 13;

		public static final int p7 = 0;

		public static final int p8 = 2;

		public static final int p9 = 9;

		public static final int pa = 44;

		public static final int pb = 2;

		public static final int q = 15;

		public static final int q1 = 8;

		public static final int q2 = 60;

		public static final int q3 = 112;

		public static final int q4 = 9;

		public static final int q5 = 11;

		public static final int q6 = 14;

		public static final int q7 = 1;

		public static final int q8 = 3;

		public static final int q9 = 10;

		public static final int qa = 45;

		public static final int qb = 3;

		public static final int r = 16;

		public static final int r0 = 0;

		public static final int r1 = 9;

		public static final int r2 = 61;

		public static final int r3 = 113;

		public static final int r4 = 10;

		public static final int r5 = 12;

		public static final int r6 = 15;

		public static final int r7 = 2;

		public static final int r8 = 4;

		public static final int r9 = 11;

		public static final int ra = 46;

		public static final int rb = 4;

		public static final int s = 17;

		public static final int s0 = 1;

		public static final int s1 = 10;

		public static final int s2 = 62;

		public static final int s3 = 114;

		public static final int s4 = 11;

		public static final int s5 = 13;

		public static final int s6 = 16;

		public static final int s7 = 3;

		public static final int s8 = 5;

		public static final int s9 = 12;

		public static final int sa = 47;

		public static final int t = 18;

		public static final int t1 = 11;

		public static final int t2 = 63;

		public static final int t3 = 115;

		public static final int t4 = 12;

		public static final int t5 = 14;

		public static final int t6 = 17;

		public static final int t7 = 4;

		public static final int t8 = 6;

		public static final int t9 = 13;

		public static final int ta = 48;

		public static final int tb = 0;

		public static final int u = 19;

		public static final int u0 = 0;

		public static final int u1 = 12;

		public static final int u2 = 64;

		public static final int u3 = 116;

		public static final int u4 = 13;

		public static final int u5 = 15;

		public static final int u6 = 18;

		public static final int u7 = 5;

		public static final int u8 = 7;

		public static final int u9 = 14;

		public static final int ua = 49;

		public static final int ub = 1;

		public static final int v = 20;

		public static final int v0 = 1;

		public static final int v1 = 13;

		public static final int v2 = 65;

		public static final int v3 = 117;

		public static final int v4 = 14;

		public static final int v5 = 16;

		public static final int v6 = 19;

		public static final int v7 = 6;

		public static final int v8 = 8;

		public static final int v9 = 15;

		public static final int va = 50;

		public static final int vb = 2;

		public static final int w = 21;

		public static final int w0 = 2;

		public static final int w1 = 14;

		public static final int w2 = 66;

		public static final int w3 = 118;

		public static final int w4 = 15;

		public static final int w6 = 20;

		public static final int w7 = 7;

		public static final int w8 = 9;

		public static final int wa = 51;

		public static final int x = 22;

		public static final int x0 = 3;

		public static final int x1 = 15;

		public static final int x2 = 67;

		public static final int x3 = 119;

		public static final int x4 = 16;

		public static final int x5 = 0;

		public static final int x6 = 21;

		public static final int x7 = 8;

		public static final int x8 = 10;

		public static final int x9 = 0;

		public static final int xa = 52;

		public static final int xb = 0;

		public static final int y = 23;

		public static final int y1 = 16;

		public static final int y2 = 68;

		public static final int y3 = 120;

		public static final int y6 = 22;

		public static final int y7 = 9;

		public static final int y8 = 11;

		public static final int y9 = 1;

		public static final int ya = 53;

		public static final int yb = 1;

		public static final int z = 24;

		public static final int z0 = 0;

		public static final int z1 = 17;

		public static final int z2 = 69;

		public static final int z3 = 121;

		public static final int z4 = 0;

		public static final int z5 = 0;

		public static final int z7 = 10;

		public static final int z8 = 12;

		public static final int z9 = 2;

		public static final int za = 54;

		public static final int zb = 2;

		/**
		 * Twenty-nine identifiers in strictly increasing order; every array in this holder is
		 * ascending, so java.util.Arrays.binarySearch can be used on any of them. Each element
		 * here equals an Attr constant, from R at 2130968649 to I4 at 2130969895. The values are
		 * literal copies, so editing an Attr constant does not update this list.
		 */
		public static final int[] a = { 2130968649, 2130968659, 2130968660, 2130968815, 2130968816, 2130968817,
				2130968818, 2130968819, 2130968820, 2130968892, 2130968916, 2130968917, 2130968945, 2130969097,
				2130969103, 2130969109, 2130969110, 2130969113, 2130969139, 2130969167, 2130969291, 2130969414,
				2130969470, 2130969494, 2130969495, 2130969750, 2130969753, 2130969885, 2130969895 };

		/**
		 * One-element array whose value, 16842931, is below every band used by the ID holders, so
		 * no constant in this file names it; the same value also starts M5 and N4.
		 */
		public static final int[] E = { 16842931 };

		/**
		 * One element, 16843071, which again lies below every band here and so matches no constant
		 * in this file.
		 */
		public static final int[] G = { 16843071 };

		/**
		 * Zero-length array; any read such as I[0] throws ArrayIndexOutOfBoundsException. No int
		 * positions follow it in the naming sequence, since it has none.
		 */
		public static final int[] I = new int[0];

		/**
		 * Six values: Attr R, S and u0, then D1, K3 and I4, in ascending order; K to P give
		 * positions 0 to 5.
		 */
		public static final int[] J = { 2130968649, 2130968659, 2130968778, 2130969097, 2130969753, 2130969895 };

		/**
		 * Two Attr values, p1 at 2130968974 and O1 at 2130969140; R and S give positions 0 and 1.
		 */
		public static final int[] Q = { 2130968974, 2130969140 };

		/**
		 * Eight values. The first lies below every band here, and 2130968714 matches no Attr
		 * constant, since Attr k0 is 711, l0 713 and m0 715 in that range. U through b0 give
		 * positions 0 to 7.
		 */
		public static final int[] T = { 16842994, 2130968714, 2130968715, 2130969280, 2130969281, 2130969411,
				2130969599, 2130969602 };

		/**
		 * Eight values, three below every band here, then Attr m1, p1 and others; d0 through k0
		 * give positions 0 to 7.
		 */
		public static final int[] c0 = { 16842964, 16843919, 16844096, 2130968945, 2130968975, 2130969270,
				2130969271, 2130969737 };

		/**
		 * Four values. The first two equal Attr B3 and C3, while 2130969734 and 2130969735 match
		 * no Attr constant; m0 to p0 give positions 0 to 3.
		 */
		public static final int[] l0 = { 2130969721, 2130969722, 2130969734, 2130969735 };

		/**
		 * Attr h2 and i2, which are consecutive values; r0 and s0 give positions 0 and 1.
		 */
		public static final int[] q0 = { 2130969262, 2130969263 };

		/**
		 * One value below every band here, then Attr y3, then two values no Attr constant names;
		 * u0 to x0 give positions 0 to 3.
		 */
		public static final int[] t0 = { 16843033, 2130969637, 2130969883, 2130969884 };

		/**
		 * One value below every band here, then Attr v4, w4 and x4 in a consecutive run; z0, A0,
		 * B0 and C0 give positions 0 to 3.
		 */
		public static final int[] y0 = { 16843074, 2130969866, 2130969867, 2130969868 };

		/**
		 * Seven values, all below every band here, so none matches a constant in this file; E0
		 * through K0 give positions 0 to 6.
		 */
		public static final int[] D0 = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };

		/**
		 * Twenty-one values: one below every band here, then Attr-band values in ascending order;
		 * M0 through g1 give positions 0 to 20.
		 */
		public static final int[] L0 = { 16842804, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647,
				2130968929, 2130968930, 2130968931, 2130968932, 2130968934, 2130968935, 2130968936, 2130968937,
				2130969048, 2130969072, 2130969081, 2130969189, 2130969273, 2130969813, 2130969847 };

		/**
		 * The largest array, 125 values. Two lie below every band here; the rest are Attr-band
		 * values starting at Attr a, 2130968577. Some, such as 2130968791, match no Attr constant.
		 * Positions i1 to C3 cover 0 to 124.
		 */
		public static final int[] h1 = { 16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580,
				2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588,
				2130968589, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597,
				2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605,
				2130968606, 2130968607, 2130968612, 2130968614, 2130968615, 2130968616, 2130968617, 2130968641,
				2130968683, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968717, 2130968718,
				2130968734, 2130968741, 2130968784, 2130968785, 2130968787, 2130968788, 2130968789, 2130968790,
				2130968791, 2130968798, 2130968799, 2130968805, 2130968829, 2130968910, 2130968911, 2130968912,
				2130968921, 2130968923, 2130968939, 2130968940, 2130968942, 2130968943, 2130968944, 2130969109,
				2130969137, 2130969276, 2130969277, 2130969278, 2130969279, 2130969282, 2130969283, 2130969284,
				2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969444, 2130969445,
				2130969446, 2130969469, 2130969471, 2130969540, 2130969543, 2130969544, 2130969545, 2130969567,
				2130969572, 2130969573, 2130969574, 2130969616, 2130969617, 2130969778, 2130969824, 2130969826,
				2130969827, 2130969828, 2130969830, 2130969831, 2130969832, 2130969833, 2130969836, 2130969840,
				2130969898, 2130969899, 2130969900, 2130969901, 2130969936, 2130969948, 2130969949, 2130969950,
				2130969951, 2130969952, 2130969953, 2130969954, 2130969955, 2130969956, 2130969957 };

		/**
		 * Twelve Attr-band values starting with Attr U at 2130968661; E3 through P3 give positions
		 * 0 to 11.
		 */
		public static final int[] D3 = { 2130968661, 2130968945, 2130969159, 2130969162, 2130969164, 2130969165,
				2130969168, 2130969180, 2130969181, 2130969182, 2130969188, 2130969366 };

		/**
		 * Thirteen values, the first below every band here; R3 through d4 give positions 0 to 12.
		 */
		public static final int[] Q3 = { 16843840, 2130968661, 2130968672, 2130968673, 2130968674, 2130968675,
				2130968676, 2130968678, 2130968679, 2130968680, 2130969088, 2130969580, 2130969583 };

		/**
		 * One value, equal to Attr M; f4, which is 0, is its only position.
		 */
		public static final int[] e4 = { 2130968620 };

		/**
		 * Seventeen Attr-band values from Attr x0 at 2130968781 to J4 at 2130969897; h4 through x4
		 * give positions 0 to 16.
		 */
		public static final int[] g4 = { 2130968781, 2130968782, 2130968826, 2130968976, 2130968977, 2130968978,
				2130968979, 2130968980, 2130968981, 2130968982, 2130969332, 2130969562, 2130969564, 2130969738,
				2130969885, 2130969886, 2130969897 };

		/**
		 * Attr c2 and d2, consecutive values; z4 and A4 give positions 0 and 1.
		 */
		public static final int[] y4 = { 2130969198, 2130969199 };

		/**
		 * Two values below every band here, then Attr N; C4, D4 and E4 give positions 0 to 2.
		 */
		public static final int[] B4 = { 16843173, 16843551, 2130968621 };

		/**
		 * One value below every band here, then 2130968712, which no Attr constant matches, then
		 * Attr p0 and q0; G4 to J4 give positions 0 to 3.
		 */
		public static final int[] F4 = { 16843015, 2130968712, 2130968719, 2130968720 };

		/**
		 * Attr W1 and D3; L4 and M4 give positions 0 and 1.
		 */
		public static final int[] K4 = { 2130969185, 2130969736 };

		/**
		 * Seven values: the same first value as E, then Attr Z1, a2, b2, e2, f2 and g2; O4 through
		 * U4 give positions 0 to 6.
		 */
		public static final int[] N4 = { 16842931, 2130969195, 2130969196, 2130969197, 2130969242, 2130969254,
				2130969255 };

		/**
		 * Eight values, each equal to an Attr constant: O, P, W, z0, f1, A1, u3, r4. W4 through d5
		 * give positions 0 to 7.
		 */
		public static final int[] V4 = { 2130968636, 2130968637, 2130968666, 2130968783, 2130968933, 2130969087,
				2130969615, 2130969856 };

		/**
		 * Seventeen values, the first below every band here; f5 through v5 give positions 0 to 16.
		 */
		public static final int[] e5 = { 16842766, 2130968661, 2130968662, 2130968682, 2130968945, 2130968957,
				2130968990, 2130968991, 2130969102, 2130969112, 2130969330, 2130969482, 2130969558, 2130969580,
				2130969583, 2130969596, 2130969932 };

		/**
		 * One value, equal to Attr X; x5, which is 0, is its only position.
		 */
		public static final int[] w5 = { 2130968670 };

		/**
		 * Two values below every band here, then Attr z1; z5, A5 and B5 give positions 0 to 2.
		 */
		public static final int[] y5 = { 16843017, 16843264, 2130969083 };

		/**
		 * Nine values, five below every band here, then Attr b1, d1, y2 and p3; D5 through L5 give
		 * positions 0 to 8.
		 */
		public static final int[] C5 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968917, 2130968922,
				2130969365, 2130969595 };

		/**
		 * Four values, all below every band here, beginning with the same value as E; N5 to Q5
		 * give positions 0 to 3.
		 */
		public static final int[] M5 = { 16842931, 16842996, 16842997, 16843137 };

		/**
		 * Two values below every band here; S5 and T5 give positions 0 and 1.
		 */
		public static final int[] R5 = { 16843436, 16843437 };

		/**
		 * Six values below every band here; V5 through a6 give positions 0 to 5.
		 */
		public static final int[] U5 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };

		/**
		 * Twenty-three values: thirteen below every band here, then ten in the Attr band; c6
		 * through y6 give positions 0 to 22.
		 */
		public static final int[] b6 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
				16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968590, 2130968608, 2130968610,
				2130968622, 2130968814, 2130969119, 2130969120, 2130969427, 2130969590, 2130969903 };

		/**
		 * Nine values, seven below every band here, then Attr U2 and F3; A6 through I6 give
		 * positions 0 to 8.
		 */
		public static final int[] z6 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
				2130969476, 2130969748 };

		/**
		 * Twenty-one values, three below every band here; K6 through e7 give positions 0 to 20.
		 */
		public static final int[] J6 = { 16842964, 16842973, 16843039, 2130968945, 2130969095, 2130969159,
				2130969161, 2130969163, 2130969164, 2130969165, 2130969166, 2130969169, 2130969170, 2130969171,
				2130969172, 2130969173, 2130969174, 2130969175, 2130969179, 2130969182, 2130969366 };

		/**
		 * Two values below every band here, then Attr E2; g7, h7 and i7 give positions 0 to 2.
		 */
		public static final int[] f7 = { 16843126, 16843465, 2130969434 };

		/**
		 * One value, equal to Attr A3; k7, which is 0, is its only position.
		 */
		public static final int[] j7 = { 2130969720 };

		/**
		 * Attr F2 and I2; m7 and n7 give positions 0 and 1.
		 */
		public static final int[] l7 = { 2130969436, 2130969442 };

		/**
		 * Twelve values, three below every band here; p7 through A7 give positions 0 to 11.
		 */
		public static final int[] o7 = { 16842948, 16842987, 16842993, 2130968993, 2130968994, 2130968995,
				2130968996, 2130968997, 2130969193, 2130969554, 2130969614, 2130969709 };

		/**
		 * One value, equal to Attr P1; C7, which is 0, is its only position.
		 */
		public static final int[] B7 = { 2130969141 };

		/**
		 * One value, equal to Attr Z; E7, which is 0, is its only position.
		 */
		public static final int[] D7 = { 2130968677 };

		/**
		 * Seventeen values, four below every band here, then Attr t0 at 2130968771 upward; G7
		 * through W7 give positions 0 to 16.
		 */
		public static final int[] F7 = { 16842970, 16843039, 16843296, 16843364, 2130968771, 2130968807, 2130968902,
				2130969090, 2130969136, 2130969190, 2130969536, 2130969537, 2130969565, 2130969566, 2130969749,
				2130969775, 2130969938 };

		/**
		 * Eight values, one below every band here; Y7, Z7 and a8 through f8 give positions 0 to 7.
		 */
		public static final int[] X7 = { 16843039, 2130968609, 2130968631, 2130968657, 2130968661, 2130968662,
				2130968945, 2130969326 };

		/**
		 * Five values, four below every band here, ending with Attr S2; h8 through l8 give
		 * positions 0 to 4.
		 */
		public static final int[] g8 = { 16842930, 16843126, 16843131, 16843362, 2130969470 };

		/**
		 * Fourteen values, three below every band here; n8 through A8 give positions 0 to 13.
		 */
		public static final int[] m8 = { 16843044, 16843045, 16843074, 2130969598, 2130969622, 2130969776,
				2130969777, 2130969779, 2130969860, 2130969861, 2130969862, 2130969908, 2130969913, 2130969914 };

		/**
		 * Three values, all below every band here; C8, D8 and E8 give positions 0 to 2.
		 */
		public static final int[] B8 = { 16842754, 16842994, 16843087 };

		/**
		 * Twenty-five Attr-band values from 2130969780 to 2130969805, rising by one except that
		 * 2130969802 is absent; G8 through e9 give positions 0 to 24.
		 */
		public static final int[] F8 = { 2130969780, 2130969781, 2130969782, 2130969783, 2130969784, 2130969785,
				2130969786, 2130969787, 2130969788, 2130969789, 2130969790, 2130969791, 2130969792, 2130969793,
				2130969794, 2130969795, 2130969796, 2130969797, 2130969798, 2130969799, 2130969800, 2130969801,
				2130969803, 2130969804, 2130969805 };

		/**
		 * Sixteen values, twelve below every band here; g9 through v9 give positions 0 to 15.
		 */
		public static final int[] f9 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
				16843106, 16843107, 16843108, 16843692, 16844165, 2130969072, 2130969081, 2130969813, 2130969847 };

		/**
		 * Sixty-two values, three below every band here. Positions run x9, y9, z9, then A9 to Z9,
		 * then aa to za and Aa to Ga, covering 0 to 61.
		 */
		public static final int[] w9 = { 16842766, 16842906, 16843088, 2130968689, 2130968690, 2130968691,
				2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699,
				2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968949, 2130968950,
				2130968951, 2130968952, 2130968953, 2130968954, 2130968958, 2130968959, 2130968960, 2130968961,
				2130968962, 2130968963, 2130968964, 2130969098, 2130969099, 2130969100, 2130969101, 2130969105,
				2130969106, 2130969107, 2130969108, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451,
				2130969464, 2130969465, 2130969466, 2130969473, 2130969474, 2130969475, 2130969580, 2130969583,
				2130969715, 2130969716, 2130969717, 2130969718, 2130969719, 2130969771, 2130969772, 2130969773 };

		/**
		 * Thirty values, two below every band here. Positions run Ia to Za, then ab to lb,
		 * covering 0 to 29.
		 */
		public static final int[] Ha = { 16842927, 16843072, 2130968713, 2130968779, 2130968780, 2130968815,
				2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130969291, 2130969292, 2130969327,
				2130969366, 2130969412, 2130969413, 2130969470, 2130969750, 2130969751, 2130969752, 2130969885,
				2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894 };

		/**
		 * Five values, two below every band here, then Attr G2, H2 and q4; nb through rb give
		 * positions 0 to 4.
		 */
		public static final int[] mb = { 16842752, 16842970, 2130969438, 2130969441, 2130969854 };

		/**
		 * One value below every band here, then Attr U and V; tb, ub and vb give positions 0 to 2.
		 */
		public static final int[] sb = { 16842964, 2130968661, 2130968662 };

		/**
		 * Three values, all below every band here, so none matches a constant in this file; xb, yb
		 * and zb give positions 0 to 2, and as the last array it ends the naming sequence.
		 */
		public static final int[] wb = { 16842960, 16842994, 16842995 };
	}
}
