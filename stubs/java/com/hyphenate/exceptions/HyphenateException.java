// Stand-in for the Hyphenate chat SDK (not available here): the SDK's checked exception.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception
{
}
