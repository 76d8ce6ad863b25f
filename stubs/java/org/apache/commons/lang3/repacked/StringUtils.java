/*
 * Stand-in for the repackaged copy of commons-lang3 that the app imports: it only passes on to
 * org.apache.commons.lang3.StringUtils, whose static methods it inherits.
 */
package org.apache.commons.lang3.repacked;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
