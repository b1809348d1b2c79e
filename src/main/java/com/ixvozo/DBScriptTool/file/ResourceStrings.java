/*
 * Loads string resources by id from a held Android Context and builds messages from them, either
 * by literal replacement or by String.format with one argument.
 */
package com.ixvozo.DBScriptTool.file;

import android.content.Context;

public class ResourceStrings
{
	protected Context context;


	public ResourceStrings(Context context)
	{
		this.context = context;
	}

	public static ResourceStrings create(Context context)
	{
		return new ResourceStrings(context);
	}

	public String getText(int resId)
	{
		return context.getString(resId);
	}

	/**
	 * String.replace is literal and hits every occurrence; for example, base "X to X" with match
	 * "X" and replacement "db" gives "db to db".
	 */
	public String replaceWithResource(int baseId, int matchId, int replacementId)
	{
		String match = context.getString(matchId);
		String replacement = context.getString(replacementId);
		return context.getString(baseId).replace(match, replacement);
	}

	public String replaceWithText(int baseId, int matchId, String replacement)
	{
		String match = context.getString(matchId);
		return context.getString(baseId).replace(match, replacement);
	}

	public String formatText(int formatId, String replacement)
	{
		// Only one argument is passed, so a format needing two arguments throws
		// MissingFormatArgumentException.
		return String.format(context.getString(formatId), replacement);
	}

	public String replaceText(int baseId, String match, String replacement)
	{
		return context.getString(baseId).replace(match, replacement);
	}
}
