/*
 * Declares a class with no members, so it holds no constants of its own.
 */
package util

class LauncherConstants
