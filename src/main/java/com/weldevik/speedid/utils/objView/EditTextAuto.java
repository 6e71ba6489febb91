/*
 * Adds space-separated autocomplete to a MultiAutoCompleteTextView in one of two modes. In list
 * mode, typed text is filtered against a fixed string array after a 500 ms delay, and the matches
 * fill the dropdown. In search mode, the text is passed to an OnSearching listener at most once
 * per 500 ms window, and the caller supplies results through completeSearch. Picking a suggestion
 * replaces the field text, remembers it in adapterTx and reports it through OnData. SpaceTokenizer
 * makes each space-delimited word a separate token.
 */
package com.weldevik.speedid.utils.objView;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.arrays.StaticArray;

import java.util.ArrayList;
import java.util.Arrays;

public class EditTextAuto {
    Context context;
    MultiAutoCompleteTextView edTx;
    String[] listText;
    int idEdTx;
    OnData listener = null;
    OnSearching listenSearch = null;
    String adapterTx = "";
    /**
     * Gates search mode so only one delayed search is pending at a time.
     */
    boolean isAllowSearch = true;
    boolean isSearch = false;


    public EditTextAuto(Context context, MultiAutoCompleteTextView edTx,boolean isSearch, OnSearching listenSearch,OnData listener){
        this.context = context;
        this.edTx = edTx;
        this.idEdTx = edTx.getId();
        this.listener = listener;
        this.isSearch = true;
        this.listenSearch = listenSearch;
        init();
    }


    public EditTextAuto(Context context, MultiAutoCompleteTextView edTx, String[] listText){
        this(context, edTx, listText,null);
    }

    public EditTextAuto(Context context, MultiAutoCompleteTextView edTx, String[] listText, OnData listener){
        this.context = context;
        this.edTx = edTx;
        this.idEdTx = edTx.getId();
        this.listText = listText;
        this.listener = listener;
        init();
    }

    public void completeSearch(String[] listText) {
        this.listText = listText;
        updateAdapter(listText);
    }

    private void updateAdapter(String[] list) {
        Log.e("updateAdapter",Arrays.toString(list));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (context, android.R.layout.simple_expandable_list_item_1,list);
        edTx.setAdapter(adapter);
        edTx.showDropDown();
    }

    private void init(){
        if(!isSearch) {
            // An empty word list in list mode means there are no suggestions, so no listeners are
            // attached.
            if (listText!=null && listText.length==0){
                return;
            }
        }
        edTx.setTokenizer(new SpaceTokenizer());
        // Suggestions start only after two characters of the current token.
        edTx.setThreshold(2);
        edTx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int before, int count) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                edTx.dismissDropDown();


                // A count of 0 means text was only deleted; clearing the adapter then keeps a
                // stale dropdown from returning. The id and focus checks also skip changes made
                // while the field is not being edited, such as the setText from a picked item
                // after clearFocus.
                if(count == 0 || edTx.getId() != idEdTx || !edTx.hasFocus()){
                    edTx.setAdapter(null);
                    return;
                }


                if(isSearch && isAllowSearch){
                    // Further changes inside the 500 ms window start no new search.
                    isAllowSearch = false;
                    new DelayHandler(500,new DelayHandler.OnDelayHandler(){
                        @Override
                        public void nextEvent() {
                            if(listenSearch != null){
                                listenSearch.onSearching(s.toString());
                            }
                            isAllowSearch = true;
                        }
                    });
                }

                // Skips refiltering when the text equals the last picked suggestion, so choosing
                // an item does not reopen the list.
                if(!isSearch && s.toString().length() > 0 && !s.toString().trim().equals(adapterTx)){
                    new DelayHandler(500, new DelayHandler.OnDelayHandler() {
                        @Override
                        public void nextEvent() {
                            String[] mArr = filterAdapter(s.toString());
                            updateAdapter(mArr);
                        }
                    });
                }
           }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edTx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                edTx.clearFocus();
                Log.e("pos",position+"");
                Log.e("ss",""+edTx.getAdapter().getItem(position).toString().trim());
                if(listener != null){
                    // adapterTx is updated only when an OnData listener exists.
                    adapterTx = edTx.getAdapter().getItem(position).toString().trim();
                    edTx.setText(adapterTx);
                    listener.onData( adapterTx );
                }
            }
        });
    }

    /**
     * Keeps words that contain the typed text and are strictly longer, so an exact match is not
     * offered again. Example: typing "app" against {"app", "apple", "map"} returns {"apple"}.
     * Matching is case-sensitive.
     */
    private String[] filterAdapter(String text){
        ArrayList<String> mTempList = new ArrayList<>();
        for (String str :listText) {
            if(str.contains(text) && str.length() > text.length()){
                mTempList.add(str);
            }
        }
        if(mTempList.size() > 0){
            return StaticArray.getStringArray( mTempList );
        }
        return new String[]{};
    }


    public static class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // Walks back to just after the previous space, then skips any spaces up to the cursor.
            // Example: in "ab cd" with the cursor at 5, the start is 3.
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != ' ') {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }

            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // Returns the index of the next space at or after the cursor, or the text length. In
            // "ab cd ef" from cursor 3, that is 5.
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (text.charAt(i) == ' ') {
                    return i;
                } else {
                    i++;
                }
            }
            return len;
        }

        @Override
        public CharSequence terminateToken(final CharSequence text) {
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }
            if (i > 0 && text.charAt(i - 1) == ' ') {
                return text;
            } else {
                // Copies the spans of styled text onto the new string so formatting survives the
                // appended space.
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                    return sp;
                } else {
                    return text + " ";
                }
            }
        }
    }


    public interface OnData{
        void onData(String text);
    }

    public interface OnSearching{
        void onSearching(String text);
    }
}
