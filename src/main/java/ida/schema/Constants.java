package ida.schema;

public class Constants {
	
	private Constants(){}

	
	//Operation Codes 4-bit		
		public static final int OP_SLL = 0; //Left Logical Shift
		public static final int OP_SLR = 1; //Right Logical Shift
		public static final int OP_SAR = 2; //Right Arithmetic Shift
		public static final int OP_RTL = 3; //Left Rotate
		public static final int OP_RTR = 4; //Right Rotate
		public static final int OP_AND = 5; //Binary AND
		public static final int OP_IOR = 6; //Binary Inclusive-OR
		public static final int OP_XOR = 7; //Binary Exclusive-OR
		public static final int OP_ADD = 8; //Signed Addition
		public static final int OP_SUB = 9; //Signed Subtraction
		public static final int OP_LOAD = 10;//Load (immediate or register)
		public static final int OP_SAVE = 11;//Save (immediate or register)
		public static final int OP_CMPS = 12;//Signed Compare (immediate or register)
		public static final int OP_CMPU = 13;//Unsigned Compare (immediate or register)
		public static final int OP_LINK = 14;//Jump and link (immediate or register)
		public static final int OP_JUMP = 15;//Jump (immediate or register)
		
		//Register Selectors 4-bit
		public static final int RG_ZERO= 0;//Reg 0, Must be 0
		public static final int RG_RV  = 1;//Reg 1, Return Value
		public static final int RG_RA  = 2;//Reg 2, Return Address
		public static final int RG_A0  = 3;//Reg 3, Argument 0
		public static final int RG_A1  = 4;//Reg 4, Argument 1
		public static final int RG_A2  = 5;//Reg 5, Argument 2
		public static final int RG_T0  = 6;//Reg 6, Temporary
		public static final int RG_T1  = 7;//Reg 7, Temporary
		public static final int RG_T2  = 8;//Reg 8, Temporary
		public static final int RG_T3  = 9;//Reg 9, Temporary
		public static final int RG_T4  = 10;//Reg 10, Temporary
		public static final int RG_T5  = 11;//Reg 11, Temporary
		public static final int RG_S0  = 12;//Reg 12, Saved
		public static final int RG_S1  = 13;//Reg 13, Saved
		public static final int RG_S2  = 14;//Reg 14, Saved
		public static final int RG_SP  = 15;//Reg 15, Stack Pointer
		
		//Comparison Query 3-bit
		public static final int CQ_NO  = 0;//Do not execute instruction
		public static final int CQ_LE  = 1;//<=
		public static final int CQ_GT  = 2;//>
		public static final int CQ_NE  = 3;//!=
		public static final int CQ_EQ  = 4;//==
		public static final int CQ_GE  = 5;//>=
		public static final int CQ_LT  = 6;//<
		public static final int CQ_OK  = 7;//Execute instruction
}
