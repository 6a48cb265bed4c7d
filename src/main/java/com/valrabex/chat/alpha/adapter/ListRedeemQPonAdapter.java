/*
 * Builds the rows of a reward-redeem list, one per reward, each with an icon picked by reward key,
 * the reward name with each "#;" turned into a line break, and, where a reward carries characters,
 * a picker for one of them. Chosen character ids live in character_map under the reward key:
 * getView seeds a default, and the dialog opened by showCharacter overwrites it and calls
 * notifyDataSetChanged so rows redraw with the new name. The activity can read the choices back
 * through getCharacter_map. With isSuccessView set, rows switch to a read-only summary of the
 * chosen character.
 */
package com.valrabex.chat.alpha.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.util.Logr;
import com.calmevio.qeon.packet.QeonQPonStanza;

import java.util.ArrayList;
import java.util.HashMap;

public class ListRedeemQPonAdapter extends BaseAdapter {

    /**
     * Backs getCount and getItem. setRewards only swaps the reference, so the list redraws once
     * notifyDataSetChanged is called.
     */
    ArrayList<QeonQPonStanza.Item.Reward> rewards;
    QeonChatActivity context;
    /**
     * Maps reward key to chosen character id and outlives any single getView call, so a choice
     * survives scrolling and rebinding. Rows for rewards that need no character also put a "false"
     * to "" entry, which collapses to one entry however many such rows exist. setCharacter_map
     * replaces the whole map.
     */
    HashMap<String,String> character_map = new HashMap<String,String>();
    /**
     * getView overwrites this with each reward it binds, so it holds whichever row was drawn last,
     * not a selected one.
     */
    QeonQPonStanza.Item.Reward reward_map = new QeonQPonStanza.Item.Reward();
    /**
     * False from construction. When true, rows show the chosen character as grey text instead of
     * an editable picker.
     */
    boolean isSuccessView;
    public ListRedeemQPonAdapter(ArrayList<QeonQPonStanza.Item.Reward> rewards, QeonChatActivity context) {
        this.rewards = rewards;
        this.context = context;
        this.isSuccessView = false;
    }

    public void setSuccessView(boolean isSuccessView){
        this.isSuccessView = isSuccessView;
    }

    public boolean isSuccessView(){
        return this.isSuccessView;
    }

    public void setRewards(ArrayList<QeonQPonStanza.Item.Reward> rewards){
        this.rewards = rewards;
    }

    public ArrayList<QeonQPonStanza.Item.Reward> getRewards(){
        return this.rewards;
    }

    public void setCharacter_map(HashMap<String, String> character_map){
        this.character_map = character_map;
    }

    public HashMap<String,String> getCharacter_map(){
        return this.character_map;
    }

    @Override
    public int getCount() {

        return rewards.size();
    }

    public QeonQPonStanza.Item.Reward getReward_map() {
        return this.reward_map;
    }

    public void setReward_map(QeonQPonStanza.Item.Reward reward_map) {
        this.reward_map = reward_map;
    }

    @Override
    public Object getItem(int position) {

        return rewards.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Caches the child views of redeem_qpon_item_layout in the row's tag, so a recycled row skips
     * the findViewById lookups.
     */
    static class ViewHolder {
        ImageView imageItem;
        TextView prizeName;
        TextView characterStatus;
        TextView characterWarning;
        EditText etCharacter;
        TextView prizeSingleName;
        LinearLayout layout_detail;
        RelativeLayout layout_select;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        final QeonQPonStanza.Item.Reward reward;
        reward = rewards.get(position);
        setReward_map(reward);

        // In success mode, a reward that requires a character but has none gets the bare layout.
        // That view is inflated fresh each time and carries no tag.
        if(isSuccessView && (reward.getCharacters() == null || reward.getCharacters().size() == 0) && reward.getRequired_character().equalsIgnoreCase("true")) {
            rowView = context.getLayoutInflater().inflate(R.layout.redeem_qpon_item_layout_null, null);
        }
        else{
            // A recycled view without a tag, such as the bare layout from the branch above, cannot
            // supply a holder, so a full row is inflated instead.
            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.redeem_qpon_item_layout, null);
                final ViewHolder holder = new ViewHolder();
                holder.imageItem = (ImageView) rowView.findViewById(R.id.imageItem);
                holder.prizeName = (TextView) rowView.findViewById(R.id.prize_name);
                holder.characterStatus = (TextView) rowView.findViewById(R.id.character_status);
                holder.characterWarning = (TextView) rowView.findViewById(R.id.character_warning);
                holder.etCharacter = (EditText) rowView.findViewById(R.id.etCharacter);
                holder.prizeSingleName = (TextView) rowView.findViewById(R.id.prize_singlename);
                holder.layout_detail = (LinearLayout) rowView.findViewById(R.id.layout_detail);
                holder.layout_select = (RelativeLayout)rowView.findViewById(R.id.layoutSelect);
                rowView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) rowView.getTag();

            // Both branches set both views because a recycled row keeps whatever visibility its
            // previous reward left behind.
            if (reward.getKey().equalsIgnoreCase("qash")) {
                holder.layout_detail.setVisibility(View.GONE);
                holder.prizeSingleName.setVisibility(View.VISIBLE);
            } else {
                holder.prizeSingleName.setVisibility(View.GONE);
                holder.layout_detail.setVisibility(View.VISIBLE);
            }

            if (!reward.getRequired_character().equalsIgnoreCase("true")) {
                character_map.put("false", "");
            }

           // Key matching ignores case. Any key not listed, "qash" included, falls back to the
           // qash icon.
           if(reward.getKey().equalsIgnoreCase("cog")){
               holder.imageItem.setImageResource(R.drawable.ic_redeem_cog);
           } else if(reward.getKey().equalsIgnoreCase("heva")){
               holder.imageItem.setImageResource(R.drawable.ic_redeem_heva);
           } else if(reward.getKey().equalsIgnoreCase("kuf")){
               holder.imageItem.setImageResource(R.drawable.ic_redeem_kuf);
           } else if(reward.getKey().equalsIgnoreCase("wom")){
               holder.imageItem.setImageResource(R.drawable.ic_redeem_wom);
           } else if(reward.getKey().equalsIgnoreCase("fb")){
               holder.imageItem.setImageResource(R.drawable.ic_redeem_fb);
           } else if(reward.getKey().equalsIgnoreCase("as")){
               holder.imageItem.setImageResource(R.drawable.ic_redeem_asta);
           } else if(reward.getKey().equalsIgnoreCase("KL")){
               holder.imageItem.setImageResource(R.drawable.ic_redeem_klon);
           } else if(reward.getKey().equalsIgnoreCase("DF")){
               holder.imageItem.setImageResource(R.drawable.ic_redeem_df);
           } else if(reward.getKey().equalsIgnoreCase("MS")){
               holder.imageItem.setImageResource(R.drawable.ic_redeem_ms);
           }
           else {
               holder.imageItem.setImageResource(R.drawable.ic_redeem_qash);
           }

            Logr.v("required : "+reward.getLabel(), reward.getRequired_character());
            // For example, "10 Gold#;Bonus" shows on two lines. prizeName gets the label and is
            // then overwritten with this same text, so it ends up showing the reward name.
            String newReward = reward.getReward_name().replace("#;","\n");
            holder.prizeSingleName.setText(newReward);
            holder.prizeName.setText(reward.getLabel());
            holder.prizeName.setText(newReward);

            // With characters present, a required character shows the editable picker, while an
            // optional one shows only the status text.
            if (reward.getCharacters() != null && reward.getCharacters().size() > 0) {
                if (reward.getRequired_character().equalsIgnoreCase("true")) {
                    holder.etCharacter.setVisibility(View.VISIBLE);
                    holder.layout_select.setVisibility(View.VISIBLE);
                    holder.characterStatus.setVisibility(View.GONE);
                } else {
                    holder.etCharacter.setVisibility(View.GONE);
                    holder.layout_select.setVisibility(View.GONE);
                    holder.characterStatus.setVisibility(View.VISIBLE);
                }

                // Default to the first character, and record its id under the reward key unless
                // one is chosen already, so the map always has an entry for a shown selector.
                holder.etCharacter.setText(reward.getCharacters().get(0).getName().toString());
                if (!character_map.containsKey(reward.getKey()))
                    character_map.put(reward.getKey(), reward.getCharacters().get(0).getId().toString());

                // The listener is reattached on every bind and replaces the old one, so a recycled
                // row opens the dialog for its current reward.
                holder.etCharacter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showCharacter(reward.getCharacters(), reward.getKey(), holder);

                    }
                });

                // The put above guarantees an entry for this key, so within this branch only a
                // reward keyed "qash" (any case) reaches the else.
                if (!reward.getKey().equalsIgnoreCase("qash") && character_map.containsKey(reward.getKey())){
                    rowView.setVisibility(View.VISIBLE);
                    holder.characterWarning.setVisibility(View.VISIBLE);
                    // Maps the stored id back to its name, ignoring case. If no id matches, the
                    // first character's name set earlier stays in the field.
                    for(int i=0; i<reward.getCharacters().size(); i++){
                        if(character_map.get(reward.getKey()).equalsIgnoreCase(reward.getCharacters().get(i).getId())){
                            holder.etCharacter.setText(reward.getCharacters().get(i).getName().toString());
                        }
                    }

                    // The picker is replaced by grey text: the finish label string, a space, then
                    // the chosen name. This text is read back from the field the loop just filled.
                    if(isSuccessView){
                        holder.characterWarning.setText(context.getResources().getString(R.string.GlossFinishLabelCharacter)+" "+holder.etCharacter.getText().toString());
                        holder.characterWarning.setTextColor(Color.parseColor("#5F5F5F"));
                        holder.characterWarning.setVisibility(View.VISIBLE);
                        holder.layout_select.setVisibility(View.GONE);
                        holder.etCharacter.setVisibility(View.GONE);
                    }
                }
                else {
                    // The warning is red in both cases; it is hidden only in success mode.
                    if(isSuccessView){
                        holder.characterWarning.setVisibility(View.GONE);
                        holder.characterWarning.setTextColor(Color.parseColor("#bf2025"));

                    } else {
                        holder.characterWarning.setVisibility(View.VISIBLE);
                        holder.characterWarning.setTextColor(Color.parseColor("#bf2025"));
                    }

                }

            } else {
                if (reward.getRequired_character().equalsIgnoreCase("false")) {
                    holder.characterStatus.setVisibility(View.GONE);
                } else {
                    holder.characterStatus.setVisibility(View.VISIBLE);
                }

                // Hidden explicitly so a recycled row that previously showed a picker does not
                // keep it.
                holder.etCharacter.setVisibility(View.GONE);
                holder.layout_select.setVisibility(View.GONE);
                holder.characterWarning.setVisibility(View.GONE);
            }

        }

        return rowView;
    }

    /**
     * Builds name and id arrays in the same order as the list, so a dialog index picks the same
     * character from both.
     */
    private void showCharacter(final ArrayList<QeonQPonStanza.Item.Reward.Characters> characters, final String key, final ViewHolder holder) {
        ArrayList<String> data = new ArrayList<String>();
        final ArrayList<String> data_id = new ArrayList<String>();
        for(int i=0; i<characters.size(); i++){
            data.add(characters.get(i).getName());
            data_id.add(characters.get(i).getId());
        }

        final CharSequence[] char_characters = data.toArray(new CharSequence[data.size()]);
        final CharSequence[] char_ids = data_id.toArray(new CharSequence[data_id.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Characters");
        builder.setItems(char_characters, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Records the chosen id and updates the field at once. notifyDataSetChanged then
                // rebinds the rows, so the name lookup and any success label are built from the
                // new id.
                character_map.put(key, char_ids[item].toString());
                holder.etCharacter.setText(characters.get(item).getName().toString());
                notifyDataSetChanged();
            }

        });

        // The dialog has no negative button, so dismissing it leaves the map unchanged.
        AlertDialog alert = builder.create();
        alert.show();
    }

}
