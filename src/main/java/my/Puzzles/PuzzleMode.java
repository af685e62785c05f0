/*
 * Integer ids for the puzzle modes, running from 0x4001 upward by one.
 */
package my.Puzzles;

/**
 * 定义拼图模式
 */
public class PuzzleMode
{
	public static final int MODE_WAG = 0x4001;

	/**
	 * 自由模式
	 */
	public static final int MODE_FREEDOM = 0x4002;

	/**
	 * 拼接模式
	 */
	public static final int MODE_JOIN = 0x4003;
}
