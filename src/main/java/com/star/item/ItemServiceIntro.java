/*
 * Holds one doctor's service introduction as a serializable value object with three ways to fill
 * it: setPropertys reads a json-simple JSONObject, copyData copies another instance, and recycle
 * resets every field to its default. Every method first reads the static $change hook. If the hook
 * is set, the method forwards the call there and returns that result instead of running its own
 * body. initFields at construction and recycle later both reset the fields to empty strings, zeros
 * and an empty list. Getters therefore return "" or 0, not null, unless a setter was given null.
 */
package com.star.item;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * Serializable, so all instance fields, including the doctorGoodAt list, travel with the object;
 * $change is static and is not part of that state.
 */
public class ItemServiceIntro implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after the class
     * changes, as long as the field layout stays compatible.
     */
    public static final long serialVersionUID = -3943214604595321012L;

    /**
     * All setup is in initFields, so the same defaults apply whether or not a reloaded
     * implementation is active.
     */
    public ItemServiceIntro() {
        initFields();
    }

    /**
     * Package-private constructor used by the reload path; it skips initFields and runs
     * initInstant with the given argument array.
     */
    ItemServiceIntro(Object[] args, InstantReloadException e) {
        initInstant(args, e);
    }

    /**
     * Sets the defaults that recycle also restores; the two blocks list the same fields and values
     * and must be kept in step when a field is added.
     */
    private void initFields() {
        IncrementalChange change = $change;
        if (change != null) {
            // Asks the hook for the constructor arguments; element 0 of the returned array is
            // itself the argument array later passed to the body call.
            Object[] changeArgs = (Object[]) change._access$dispatch("init$args.([Lcom/star/item/ItemServiceIntro;[Ljava/lang/Object;)Ljava/lang/Object;",
                    null, new Object[0]);
            Object[] initArgs = (Object[]) changeArgs[0];

            // initInstant reads changeArgs[1] as a signature string and chooses which field setup,
            // if any, to run.
            this.initInstant(changeArgs, null);
            // The reloaded body receives this instance as its first argument, so the slot is
            // filled only after the local setup has run.
            initArgs[0] = this;

            change._access$dispatch("init$body.(Lcom/star/item/ItemServiceIntro;[Ljava/lang/Object;)V", initArgs);
            return;
        }
        // Only reached when no hook is set; from here every String field starts as "" and every
        // long as 0.
        this.doctorName = "";
        this.doctorHospital = "";
        this.childCount = "";
        // Gets a fresh mutable list so recycle can clear it in place; sharing it with another
        // object would let clearing one affect both.
        this.doctorGoodAt = new ArrayList<>();
        this.doctorDesc = "";
        this.schedule = "";
        this.doctorPrice = "";
        this.goodAtString = "";
        this.doctorGroupDesc = "";
        this.doctorDepartmentInSkin = "";
        this.doctorProfile = "";
        this.score = "";
        this.serviceCount = 0;
        this.doctorIdx = 0;
        this.onlineStatus = 0;
        this.doctorPlace = 0;
        this.title = "";
        this.message = "";
        this.serviceIdx = 0;
        this.doctorPlaceDesc = "";
    }

    private String doctorName;
    private String doctorHospital;
    /**
     * Kept as text even though setPropertys receives it as a JSON integer; a value of 3 is stored
     * as "3".
     */
    private String childCount;
    /**
     * Holds whatever list reference setDoctorGoodAt is given; copyData passes a fresh copy, while
     * setPropertys never touches it.
     */
    private List<String> doctorGoodAt;
    private String doctorDesc;
    private String schedule;
    /**
     * getDoctorPrice substitutes "0.0" for an empty value, so readers see "0.0" even right after
     * construction or recycle.
     */
    private String doctorPrice;
    private String goodAtString;
    private String doctorGroupDesc;
    private String doctorDepartmentInSkin;
    private String doctorProfile;

    /*  评分  */
    private String score;
    /*  服务数量  */
    private long serviceCount;
    /*  医生  */
    private long doctorIdx;
    /*  在线情况  0离线  1在线  2繁忙  */
    private long onlineStatus;
    /*  医生所在地  */
    private long doctorPlace;
    /*  标题  */
    private String title;
    /*  消息  */
    private String message;
    /*  医生服务的问诊单ID  */
    private long serviceIdx;
    /*  地理位置描述 */
    private String doctorPlaceDesc;

    /**
     * 使用Json解析字符串更新当前属性
     *
     * @param object jsonobject对象
     */
    public void setPropertys(JSONObject object) {
        // json-simple hands back whole numbers as Long and text as String. Each cast below
        // therefore assumes that type, and any other type for a present key throws
        // ClassCastException. serviceIdx and doctorGoodAt are not read here and keep their current
        // values.
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setPropertys.(Lorg/json/simple/JSONObject;)V", this, object);
            return;
        }
        // A null object leaves every field as it was, unlike recycle, which resets them.
        if (object == null)
            return;

        // A missing key and a key mapped to JSON null both return null from get, so both produce
        // "" here.
        this.doctorName = object.get("doctorName") == null ? "" : (String) object.get("doctorName");
        this.doctorHospital = object.get("doctorHospital") == null ? "" : (String) object.get("doctorHospital");
        // childCount arrives as a number and is turned into text, e.g. 12L becomes "12"; a missing
        // key gives "" rather than "0".
        this.childCount = object.get("childCount") == null ? "" : String.valueOf((Long) object.get("childCount"));
        this.doctorDesc = object.get("doctorDesc") == null ? "" : (String) object.get("doctorDesc");
        this.schedule = object.get("schedule") == null ? "" : (String) object.get("schedule");
        this.doctorPrice = object.get("doctorPrice") == null ? "" : (String) object.get("doctorPrice");
        this.goodAtString = object.get("goodAtString") == null ? "" : (String) object.get("goodAtString");
        this.doctorGroupDesc = object.get("doctorGroupDesc") == null ? "" : (String) object.get("doctorGroupDesc");
        this.doctorDepartmentInSkin = object.get("doctorDepartmentInSkin") == null ? ""
                : (String) object.get("doctorDepartmentInSkin");
        this.doctorProfile = object.get("doctorProfile") == null ? "" : (String) object.get("doctorProfile");
        this.score = object.get("score") == null ? "" : (String) object.get("score");
        // Numeric fields fall back to 0 when absent; the Long result is unboxed into the primitive
        // field.
        this.serviceCount = object.get("serviceCount") == null ? 0 : (Long) object.get("serviceCount");
        this.doctorIdx = object.get("doctorIdx") == null ? 0 : (Long) object.get("doctorIdx");
        this.onlineStatus = object.get("onlineStatus") == null ? 0 : (Long) object.get("onlineStatus");
        this.doctorPlace = object.get("doctorPlace") == null ? 0 : (Long) object.get("doctorPlace");
        this.title = object.get("title") == null ? "" : (String) object.get("title");
        this.message = object.get("message") == null ? "" : (String) object.get("message");
        // Keys not listed here are ignored, so extra entries in the JSON have no effect.
        this.doctorPlaceDesc = object.get("doctorPlaceDesc") == null ? "" : (String) object.get("doctorPlaceDesc");

    }

    /**
     * 把item 全部赋值
     *
     * @param item
     */
    public void copyData(ItemServiceIntro item) {
        // After a copy, both objects hold the same String references and equal numbers. They do
        // not share the good-at list, which is copied. item must not be null, because its getters
        // are called directly.
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("copyData.(Lcom/star/item/ItemServiceIntro;)V", this, item);
            return;
        }

        // Clears the current good-at list in place before it is replaced by the copy below; every
        // other field is overwritten by the following setters anyway.
        this.recycle();

        this.setDoctorName(item.getDoctorName());
        this.setDoctorHospital(item.getDoctorHospital());
        this.setGoodAtString(item.getGoodAtString());
        this.setDoctorPrice(item.getDoctorPrice());
        List<String> goodAt = item.getDoctorGoodAt();
        // A new ArrayList copies the other object's list so later changes to either instance's
        // list do not show up in the other; a null list stays null.
        this.setDoctorGoodAt(goodAt == null ? null : new ArrayList<>(goodAt));
        this.setSchedule(item.getSchedule());
        this.setChildCount(item.getChildCount());
        this.setDoctorDesc(item.getDoctorDesc());
        this.setDoctorGroupDesc(item.getDoctorGroupDesc());
        this.setDoctorDepartmentInSkin(item.getDoctorDepartmentInSkin());
        this.setDoctorProfile(item.getDoctorProfile());
        this.setScore(item.getScore());
        // getServiceCount gives the count as decimal text and Long.decode reads it back, e.g. 42
        // becomes "42" and then 42L; negative values survive the same way.
        this.setServiceCount(Long.decode(item.getServiceCount()));
        this.setDoctorIdx(item.getDoctorIdx());
        this.setOnlineStatus(item.getOnlineStatus());
        this.setDoctorPlace(item.getDoctorPlace());
        this.setTitle(item.getTitle());
        this.setMessage(item.getMessage());
        // serviceIdx is copied here even though setPropertys never sets it, so a copy carries over
        // whatever the source was given through setServiceIdx.
        this.setServiceIdx(item.getServiceIdx());
        this.setDoctorPlaceDesc(item.getDoctorPlaceDesc());
    }

    public String getDoctorPlaceDesc() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getDoctorPlaceDesc.()Ljava/lang/String;", this)
                : this.doctorPlaceDesc;
    }

    public void setDoctorPlaceDesc(String doctorPlaceDesc) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setDoctorPlaceDesc.(Ljava/lang/String;)V", this, doctorPlaceDesc);
            return;
        }
        this.doctorPlaceDesc = doctorPlaceDesc;
    }

    /**
     * Private, used only by copyData to carry doctorPlace across instances.
     */
    private long getDoctorPlace() {
        IncrementalChange change = $change;
        return change != null ?
                ((Number) change._access$dispatch("getDoctorPlace.()J", this)).longValue()
                : this.doctorPlace;
    }

    /**
     * Only set through setServiceIdx or copyData; it stays 0 after setPropertys and recycle.
     */
    public long getServiceIdx() {
        IncrementalChange change = $change;
        return change != null ?
                ((Number) change._access$dispatch("getServiceIdx.()J", this)).longValue()
                : this.serviceIdx;
    }

    public void setServiceIdx(long serviceIdx) {
        IncrementalChange change = $change;
        if (change != null) {
            // The hook takes Object arguments, so the primitive long is boxed before forwarding.
            change._access$dispatch("setServiceIdx.(J)V", this, new Long(serviceIdx));
            return;
        }
        this.serviceIdx = serviceIdx;
    }

    public String getMessage() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getMessage.()Ljava/lang/String;", this) : this.message;
    }

    public void setMessage(String message) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setMessage.(Ljava/lang/String;)V", this, message);
            return;
        }
        this.message = message;
    }

    /**
     * Private like the other setters that only copyData uses; outside code changes doctorPlace
     * only through setPropertys.
     */
    private void setDoctorPlace(long doctorPlace) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setDoctorPlace.(J)V", this, new Long(doctorPlace));
            return;
        }
        this.doctorPlace = doctorPlace;
    }

    /**
     * 重置对象属性
     */
    public void recycle() {
        // Unlike initFields, this keeps the existing list object and empties it. If a setter
        // stored null in doctorGoodAt, the clear call throws NullPointerException.
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("recycle.()V", this);
            return;
        }

        this.doctorName = "";
        this.doctorHospital = "";
        this.childCount = "";
        // Clearing rather than replacing means any holder of the list returned by getDoctorGoodAt
        // also sees it empty.
        this.doctorGoodAt.clear();
        this.doctorDesc = "";
        this.schedule = "";
        this.doctorPrice = "";
        this.goodAtString = "";
        this.doctorGroupDesc = "";
        this.doctorDepartmentInSkin = "";
        this.doctorProfile = "";
        this.score = "";
        this.serviceCount = 0;
        this.doctorIdx = 0;
        this.onlineStatus = 0;
        this.doctorPlace = 0;
        this.title = "";
        this.message = "";
        this.serviceIdx = 0;
        this.doctorPlaceDesc = "";
    }

    /**
     * 依据onlineStatus 返回str
     *
     * @return 在线状态描述
     */
    public String getOnlineStatuString() {
        // Maps the numeric status to a display label; the later checks overwrite the default only
        // on an exact match.
        IncrementalChange change = $change;
        if (change != null)
            return (String) change._access$dispatch("getOnlineStatuString.()Ljava/lang/String;", this);

        // The default covers every value other than 1 and 2, e.g. 5 or -1 both give "离线", the same
        // label as 0.
        String status = "离线";
        if (onlineStatus == 0)
            status = "离线";
        if (onlineStatus == 1)
            status = "在线";
        if (onlineStatus == 2)
            status = "繁忙";

        return status;
    }

    public String getTitle() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getTitle.()Ljava/lang/String;", this) : this.title;
    }

    public void setTitle(String title) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setTitle.(Ljava/lang/String;)V", this, title);
            return;
        }
        this.title = title;
    }

    public long getOnlineStatus() {
        IncrementalChange change = $change;
        // The hook returns an Object, so the boxed number is unwrapped with longValue.
        return change != null ?
                ((Number) change._access$dispatch("getOnlineStatus.()J", this)).longValue()
                : this.onlineStatus;
    }

    private void setOnlineStatus(long onlineStatus) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setOnlineStatus.(J)V", this, new Long(onlineStatus));
            return;
        }
        this.onlineStatus = onlineStatus;
    }

    public long getDoctorIdx() {
        IncrementalChange change = $change;
        return (change != null ?
                ((Number) change._access$dispatch("getDoctorIdx.()J", this)).longValue()
                : this.doctorIdx);
    }

    private void setDoctorIdx(long doctorIdx) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setDoctorIdx.(J)V", this, new Long(doctorIdx));
            return;
        }

        this.doctorIdx = doctorIdx;
    }

    /**
     * Returns the count as text built with String.valueOf, so 0 gives "0"; copyData relies on this
     * form when it decodes the value back.
     */
    public String getServiceCount() {
        IncrementalChange change = $change;
        return (change != null ?
                (String) change._access$dispatch("getServiceCount.()Ljava/lang/String;", this) :
                String.valueOf(this.serviceCount));
    }

    /**
     * Takes a boxed Long; passing null throws NullPointerException when it is unboxed into the
     * primitive field.
     */
    private void setServiceCount(Long serviceCount) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setServiceCount.(Ljava/lang/Long;)V", this, serviceCount);
            return;
        }
        this.serviceCount = serviceCount;
    }

    public String getScore() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getScore.()Ljava/lang/String;", this) : this.score;
    }

    private void setScore(String score) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setScore.(Ljava/lang/String;)V", this, score);
            return;
        }

        this.score = score;
    }

    @Override
    public String toString() {
        // Lists only part of the fields; title, message, onlineStatus, doctorPlace, serviceIdx and
        // doctorPlaceDesc do not appear in the text.
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("toString.()Ljava/lang/String;", this) :
                "ItemServiceIntro{" +
                        "doctorName='" + doctorName + '\'' +
                        ", doctorHospital='" + doctorHospital + '\'' +
                        ", childCount='" + childCount + '\'' +
                        ", doctorDepartmentInSkin='" + doctorDepartmentInSkin + '\'' +
                        ", doctorGoodAt=" + doctorGoodAt +
                        ", doctorDesc='" + doctorDesc + '\'' +
                        ", schedule='" + schedule + '\'' +
                        ", doctorPrice='" + doctorPrice + '\'' +
                        ", goodAtString='" + goodAtString + '\'' +
                        ", doctorGroupDesc='" + doctorGroupDesc + '\'' +
                        ", doctorProfile='" + doctorProfile + '\'' +
                        ", score='" + score + '\'' +
                        ", serviceCount='" + serviceCount + '\'' +
                        ", doctorIdx=" + doctorIdx +
                        '}';
    }

    public String getDoctorProfile() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getDoctorProfile.()Ljava/lang/String;", this) :
                this.doctorProfile;
    }

    private void setDoctorProfile(String doctorProfile) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setDoctorProfile.(Ljava/lang/String;)V", this, doctorProfile);
            return;
        }
        this.doctorProfile = doctorProfile;
    }

    public String getDoctorDepartmentInSkin() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getDoctorDepartmentInSkin.()Ljava/lang/String;", this) :
                (doctorDepartmentInSkin);
    }

    private void setDoctorDepartmentInSkin(String doctorDepartmentInSkin) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setDoctorDepartmentInSkin.(Ljava/lang/String;)V", this, doctorDepartmentInSkin);
            return;
        }
        this.doctorDepartmentInSkin = doctorDepartmentInSkin;
    }

    public String getDoctorName() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getDoctorName.()Ljava/lang/String;", this) :
                this.doctorName;
    }

    private String getDoctorHospital() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getDoctorHospital.()Ljava/lang/String;", this) :
                this.doctorHospital;
    }

    public String getChildCount() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getChildCount.()Ljava/lang/String;", this) :
                this.childCount;
    }

    public List<String> getDoctorGoodAt() {
        IncrementalChange change = $change;
        return change != null ?
                (List<String>) change._access$dispatch("getDoctorGoodAt.()Ljava/util/List;", this) :
                this.doctorGoodAt;
    }

    public String getDoctorDesc() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getDoctorDesc.()Ljava/lang/String;", this) :
                this.doctorDesc;
    }

    public String getSchedule() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getSchedule.()Ljava/lang/String;", this) :
                this.schedule;
    }

    /**
     * Reading the price can change state: an empty price is replaced by "0.0" in the field itself,
     * so later reads and copies see "0.0". A null price is returned as null.
     */
    public String getDoctorPrice() {
        IncrementalChange change = $change;
        if (change != null)
            return (String) change._access$dispatch("getDoctorPrice.()Ljava/lang/String;", this);
        // The comparison is written as "".equals(doctorPrice) so a null field does not throw here.
        if ("".equals(doctorPrice))
            doctorPrice = "0.0";
        return this.doctorPrice;
    }

    public String getGoodAtString() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getGoodAtString.()Ljava/lang/String;", this) :
                this.goodAtString;
    }

    public String getDoctorGroupDesc() {
        IncrementalChange change = $change;
        return change != null ?
                (String) change._access$dispatch("getDoctorGroupDesc.()Ljava/lang/String;", this) :
                this.doctorGroupDesc;
    }

    private void setDoctorName(String doctorName) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setDoctorName.(Ljava/lang/String;)V", this, doctorName);
            return;
        }
        this.doctorName = doctorName;
    }

    private void setDoctorHospital(String doctorHospital) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setDoctorHospital.(Ljava/lang/String;)V", this, doctorHospital);
            return;
        }
        this.doctorHospital = doctorHospital;
    }

    private void setChildCount(String childCount) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setChildCount.(Ljava/lang/String;)V", this, childCount);
            return;
        }
        this.childCount = childCount;
    }

    /**
     * Stores the caller's reference without copying, so later changes the caller makes to that
     * list show here, and recycle will clear the caller's list.
     */
    public void setDoctorGoodAt(List<String> doctorGoodAt) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setDoctorGoodAt.(Ljava/util/List;)V", this, doctorGoodAt);
            return;
        }
        this.doctorGoodAt = doctorGoodAt;
    }

    private void setDoctorDesc(String doctorDesc) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setDoctorDesc.(Ljava/lang/String;)V", this, doctorDesc);
            return;
        }
        this.doctorDesc = doctorDesc;
    }

    private void setSchedule(String schedule) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setSchedule.(Ljava/lang/String;)V", this, schedule);
            return;
        }
        this.schedule = schedule;
    }

    private void setDoctorPrice(String doctorPrice) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setDoctorPrice.(Ljava/lang/String;)V", this, doctorPrice);

            return;
        }
        this.doctorPrice = doctorPrice;
    }

    private void setGoodAtString(String goodAtString) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setGoodAtString.(Ljava/lang/String;)V", this, goodAtString);
            return;
        }
        this.goodAtString = goodAtString;
    }

    private void setDoctorGroupDesc(String doctorGroupDesc) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("setDoctorGroupDesc.(Ljava/lang/String;)V", this, doctorGroupDesc);
            return;
        }
        this.doctorGroupDesc = doctorGroupDesc;
    }

    // Instant Run hook: when set, calls are forwarded to the reloaded implementation
    public static transient volatile IncrementalChange $change;

    // Lets reloaded code reach the Object methods of this instance
    public static Object access$super(ItemServiceIntro intro, String name, Object... args) {
        // Chooses which Object method to run by the hash code of name. Equal hash codes for
        // different names would select the same case, and a name matching no case throws
        // InstantReloadException.
        try {
            Object result;
            // Switching on hashCode compares ints; each case label is tied to one name, so
            // changing a case or adding one needs the matching hash.
            switch (name.hashCode()) {
                case -2128160755:
                    result = intro.super$toString();
                    break;
                case -1554832987:
                    intro.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    // The timeout comes in as a boxed number in args[0] and is unwrapped to long
                    // before the wait.
                    intro.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case 244142972:
                    intro.super$wait();
                    result = null;
                    break;
                case 1814730534:
                    // Wraps the primitive result as a Boolean because the method returns Object.
                    result = new Boolean(intro.super$equals(args[0]));
                    break;
                case 2025021518:
                    result = intro.super$clone();
                    break;
                // Reports the unmatched name, its hash code and this class, so a mismatch between
                // caller and switch is visible in the message.
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            name, Integer.valueOf(name.hashCode()), "com/star/item/ItemServiceIntro"));
            }
            return result;
        } catch (Throwable undeclared) {
            // Catches everything the cases can throw, including InterruptedException and
            // CloneNotSupportedException, and rethrows it unchanged without declaring checked
            // exceptions.
            throw rethrow$(undeclared);
        }
    }

    /**
     * Runs the field setup chosen by the signature string in objects[1]. One case does nothing,
     * one runs initFields, and any other signature ends in InstantReloadException. The exception
     * parameter is not read.
     */
    private void initInstant(Object[] objects, InstantReloadException instantReloadException) {
        try {
            String signature = (String) objects[1];
            // The signature string is matched by its hash code, following the same pattern as
            // access$super.
            switch (signature.hashCode()) {
                case -1968665286:
                    break;
                case 1980309854:
                    // Calling initFields here applies the normal default values.
                    initFields();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/star/item/ItemServiceIntro"));
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable leave without a throws clause. The
        // RuntimeException return type exists only so callers can write throw rethrow$(...), since
        // the method never returns normally.
        throw (T) thrown;
    }

    /**
     * Each super$ helper calls the Object implementation directly, bypassing any override, so
     * access$super can reach it by name.
     */
    private String super$toString() {
        return super.toString();
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$wait(long timeout) throws InterruptedException {
        super.wait(timeout);
    }

    private void super$wait() throws InterruptedException {
        super.wait();
    }

    private boolean super$equals(Object other) {
        return super.equals(other);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
