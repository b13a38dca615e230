/*
 * Checks that BigDecimalUtil avoids double rounding error. add returns the Double 0.3, while sub
 * and mul return BigDecimal, whose scale counts in equals ("0.30" is not "0.3").
 */
package cn.galrevel.next3.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

/** Exact decimal arithmetic. */
public class BigDecimalUtilTest {

	@Test
	public void decimalsStayExact() {
		assertEquals(Double.valueOf(0.3), BigDecimalUtil.add(0.1, 0.2));
		assertEquals(new BigDecimal("0.2"), BigDecimalUtil.sub(0.3, 0.1));
		assertEquals(new BigDecimal("0.30"), BigDecimalUtil.mul(0.1, 3));
	}

	@Test
	public void divisionRoundsHalfUpToTwoPlaces() {
		assertEquals(new BigDecimal("0.33"), BigDecimalUtil.div(1, 3));
		assertEquals(new BigDecimal("0.67"), BigDecimalUtil.div(2, 3));
		// 0.25 / 2 = 0.125 rounds half up to 0.13. Half-even rounding would give 0.12.
		assertEquals(new BigDecimal("0.13"), BigDecimalUtil.div(0.25, 2));
	}

	@Test(expected = ArithmeticException.class)
	public void divisionByZeroThrows() {
		BigDecimalUtil.div(1, 0);
	}
}
