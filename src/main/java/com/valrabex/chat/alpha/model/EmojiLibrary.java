/*
 * Keeps a process-wide table from each emoji shortcut to its Emoji and uses it to turn shortcut
 * text in a Spannable into image spans. The constructor, reached through get, fills the table once
 * from the emoji_arrays resource. The table must exist before addSmiles or getTextWithSmiley is
 * called.
 */
package com.valrabex.chat.alpha.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.valrabex.chat.alpha.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiLibrary {
	private static EmojiLibrary manager = null;
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance(); 
    
    /**
     * Keys are literal-match patterns built with Pattern.quote. Pattern does not override equals,
     * so the same shortcut in two rows gives two separate keys.
     */
    public static HashMap<Pattern, Emoji> Smiley;
    
    /**
     * Later calls ignore act and return the instance made on the first call.
     */
    public static EmojiLibrary get(Context act)
    {
       if (manager == null)
       {
          manager = new EmojiLibrary(act);
       }

       return manager;
    }

	public EmojiLibrary (Context context)
	{
		if (Smiley == null || Smiley.size() == 0)
			fillLibrary(context);
	}
	
	private static void fillLibrary(Context context) {
		TypedArray emojiArrays = context.getResources().obtainTypedArray(R.array.emoji_arrays);
		Smiley = new HashMap<Pattern, Emoji>();
		
		for (int i=0; i < emojiArrays.length(); i++) {
			int individualResource = emojiArrays.getResourceId(i, 0);
			TypedArray emojiRow = context.getResources().obtainTypedArray(individualResource);
			if (emojiRow != null) {
				Emoji item = new Emoji();
				item.setName(emojiRow.getString(0));
				item.setPicUrlSmall(emojiRow.peekValue(2).resourceId);
				item.setPicUrlLarge(emojiRow.peekValue(1).resourceId);
				
				ArrayList<String> shortCut = new ArrayList<String>();
				for (int j = 3; j < emojiRow.length(); j++) {
					String stringEmoji  = emojiRow.getString(j);
					shortCut.add(stringEmoji);
				}
				item.setShortCut(shortCut);
				
				for (int j = 3; j < emojiRow.length(); j++) {
					Smiley.put(Pattern.compile(Pattern.quote(emojiRow.getString(j))), item);
				}
				emojiRow.recycle();
			}
		}
		emojiArrays.recycle();
	}

	/**
	 * An existing ImageSpan that reaches outside a match blocks that match, while spans lying
	 * inside it are removed first, so a longer shortcut replaces shorter ones it covers. HashMap
	 * order decides which pattern runs first. Returns true if at least one span was set.
	 */
	public static boolean addSmiles(Context context, Spannable spannable) {
		boolean hasChanges = false;
		for (Map.Entry<Pattern, Emoji> entry : Smiley.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				boolean set = true;
				for (ImageSpan span : spannable.getSpans(matcher.start(),
						matcher.end(), ImageSpan.class)) {
					if (spannable.getSpanStart(span) < matcher.start()
							|| spannable.getSpanEnd(span) > matcher.end()) {
						set = false;
						break;
					} else {
						spannable.removeSpan(span);
					}
				}

				if (set) {
					hasChanges = true;
					spannable.setSpan(new ImageSpan(context, entry.getValue().getPicUrlSmall()),
							matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return hasChanges;
	}

    public static Spannable getTextWithSmiley(String message, Context context) {    
        Spannable spannable = spannableFactory.newSpannable(message);
        addSmiles(context, spannable);
        return spannable;   
    }
}
