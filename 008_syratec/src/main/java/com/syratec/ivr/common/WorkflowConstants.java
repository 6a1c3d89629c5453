package com.syratec.ivr.common;

public class WorkflowConstants {

	/** 
	 * Maximum number of times we allow a module to execute before breaking
	 */
	public static int MAX_LOOPS = 6;

	/** 
	 * Width of module tile.
	 */
	public static int MODULE_DISPLAY_WIDTH = 36;
	
	/** 
	 * Height of module tile.
	 */
	public static int MODULE_DISPLAY_HEIGHT = 36;


	/** 
	 * Number of finish modules expected on a workflow.
	 */
	public static int NUMBER_OF_FINISH_MODULES = 100;


}
