/*
 * Holds a group read through Jackson, with a name, key and value whose getters give "" when
 * missing, plus a UI-only selection flag kept out of JSON. Members are not stored in the group:
 * getMobiles, contains and getMobile search the shared lists in Config, with getMobiles picking
 * mobileList or mobileAllList by Config.mobilesFiltered. On API 24 and up the searches use streams
 * with predicate classes; below that, plain loops match a mobile whose vehicle group list contains
 * this groupName. The static helpers give single-mobile tests.
 */
package com.sysabex.model;

import android.os.Build;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.adapter.TypedPredicate;
import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Group {

    @JsonProperty("groupName")
    private String groupName = "";

    @JsonProperty("groupKey")
    private String groupKey = "";

    @JsonProperty("groupValue")
    private String groupValue = "";

    @JsonIgnore
    private boolean isSelected = false;

    public String getGroupKey() {
        return Config.isNotNull(groupKey) ? groupKey : "";
    }

    public String getGroupValue() {
        return Config.isNotNull(groupValue) ? groupValue : "";
    }

    /**
     * Returns groupName despite the underscore in the method name.
     */
    public String getGroup_Name() {
        return Config.isNotNull(groupName) ? groupName : "";
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Searches all of Config.mobileAllList, not only this group's members; null when the list is
     * null or nothing matches. The pre-24 loop returns the first mobile whose alias or
     * alias-and-driver-info equals text, and calls text.equals, so it needs a non-null text.
     */
    public Mobile getMobile(String text){

        if(Config.mobileAllList == null)
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Stream<Mobile> stream = Config.mobileAllList.stream().filter(new TypedPredicate(text, 6));
            return (Mobile) StreamUtil.unwrapOrNull(stream.findFirst());
        } else {

            Mobile mobile = null;
            for (int i = 0; i < Config.mobileAllList.size(); i ++){
                if (text.equals(Config.mobileAllList.get(i).getAlias()) || text.equals(Config.mobileAllList.get(i).getAliasAndDriverInfo())) {
                    mobile = Config.mobileAllList.get(i);
                    break;
                }
            }
            return mobile;
        }
    }

    /**
     * Builds a new list on each call, empty when mobileAllList is null, a check that applies even
     * when mobileList would be the source.
     */
    public List<Mobile> getMobiles(){

        if(Config.mobileAllList == null)
            return new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Config.mobilesFiltered selects Config.mobileList as the source; otherwise
            // mobileAllList is used.
            if(Config.mobilesFiltered)
                return (List<Mobile>)Config.mobileList.stream().filter(new GroupMobilePredicate(this, 0)).collect(Collectors.toList());
            else
                return (List<Mobile>)Config.mobileAllList.stream().filter(new GroupMobilePredicate(this, 1)).collect(Collectors.toList());
        } else {


            List<Mobile> mobileList = new ArrayList<>();
            if(Config.mobilesFiltered) {

                for (Mobile mobile : Config.mobileList) {

                    // A mobile is kept when its vehicle group list contains groupName exactly.
                    if(mobile.getVehicleGroupList().contains(groupName))
                        mobileList.add(mobile);
                }

            } else {

                for (Mobile mobile : Config.mobileAllList) {

                    if(mobile.getVehicleGroupList().contains(groupName))
                        mobileList.add(mobile);
                }
            }
            return mobileList;
        }
    }

    /**
     * Looks for a mobile with the same getMobile value among this group's mobiles (getMobiles); a
     * null Config.mobileAllList gives false.
     */
    public boolean contains(Mobile mobile){

        if(Config.mobileAllList == null)
            return false;


        // Each branch calls getMobiles, which rebuilds the member list before the search.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Stream<Mobile> stream = getMobiles().stream().filter(new MobileGroupPredicate(mobile, 0));

            return StreamUtil.unwrapOrNull(stream.findFirst()) != null;

        } else {

            for(Mobile mobile_: getMobiles()) {

                if (mobile_.getMobile() == mobile.getMobile())
                    return true;
            }
        }
        return false;
    }

    /**
     * Compares with == on the two getMobile values; neither argument may be null.
     */
    public static boolean isSameMobile(Mobile mobile, Mobile mobile_){
        return (mobile_.getMobile() == mobile.getMobile());
    }

    public static boolean isMemberOfGroup(Group group, Mobile mobile){
        return group.isInGroupByName(mobile);
    }

    /**
     * Same test as isInGroup; each backs one of the static wrappers.
     */
    private boolean isInGroupByName(Mobile mobile){
        return mobile.getVehicleGroupList().contains(groupName);
    }

    /**
     * text may be null, giving false, but both alias getters on mobile must return non-null.
     */
    public static boolean matchesAliasOrInfo(String text, Mobile mobile){
        return mobile.getAlias().equals(text) || mobile.getAliasAndDriverInfo().equals(text);
    }

    public static boolean isGroupMember(Group group, Mobile mobile){
        return group.isInGroup(mobile);
    }

    private boolean isInGroup(Mobile mobile){
        return mobile.getVehicleGroupList().contains(groupName);
    }
}
