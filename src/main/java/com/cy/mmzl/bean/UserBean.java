/*
 * Carries one user's profile, location, activity counts and friend or application state as a
 * serializable bean with plain getters and setters. Identity rests on UserID alone: equals and
 * hashCode read only that field, so two beans with the same UserID but different nicknames or
 * counts count as one in sets and maps. The four-argument constructor fills only id, nickname,
 * phone and photo, and every other field keeps its Java default (null, 0, 0.0 or false).
 * UserRanking nests a list of further beans of the same type, so one bean can carry a whole
 * ranking.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;
import java.util.List;

public class UserBean implements Serializable {
	/**
	 * A fixed 1L keeps the serialized form readable across field changes; changing it makes
	 * previously serialized instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The only long field and the sole input to equals and hashCode, so changing it on a bean
	 * already held in a hash set or map makes that entry unreachable.
	 */
	private long UserID;
	private String NickName;
	private String UserPhone;
	private String UserPhoto;
    private int UserSex;
    private int UserAge;
    private int UserCity;
    private String ContactInformation;
    private String Password;
    private String RegisterDate;
    /**
     * Both coordinates default to 0.0, so an unset location cannot be told apart from a real 0.0
     * position by these fields alone.
     */
    private double MapX;
    private double MapY;
    private String LastLoginDate;
    private int PraiseNum;
    private int OrganizationNum;
    private int ParticipateNum;
    private double Mileage;
    private int MessageState;
    private int ReturnValue;
    /**
     * These flags are read through isIsDel, isIsChanged and isIsEmpty, since the accessor names
     * prefix "is" onto field names that already start with Is.
     */
    private boolean IsDel;
    private boolean IsChanged;
    private boolean IsEmpty;
    private String HomePageImage;
    private int DiariesCount;
    private int MemberCount;
    private int ApplyCount;
	private int No;
	private int IsFriend;
	/**
	 * Serializing the bean also serializes every element of this list, and each element may hold
	 * its own list in turn.
	 */
	private List<UserBean> UserRanking;
	private int ID;
	private int FriendID;
	private int ApplyState;
	private String ApplyDate;
	private int IsApply;
	private int FishSite;
	private int UserIntegral;
	
	
	
	public long getUserID() {
		return UserID;
	}
	public void setUserID(long userID) {
		UserID = userID;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getUserPhone() {
		return UserPhone;
	}
	public void setUserPhone(String userPhone) {
		UserPhone = userPhone;
	}
	public int getUserSex() {
		return UserSex;
	}
	public void setUserSex(int userSex) {
		UserSex = userSex;
	}
	public String getUserPhoto() {
		return UserPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}
	
	public int getUserAge() {
		return UserAge;
	}
	public void setUserAge(int userAge) {
		UserAge = userAge;
	}
	public int getUserCity() {
		return UserCity;
	}
	public void setUserCity(int userCity) {
		UserCity = userCity;
	}
	public String getContactInformation() {
		return ContactInformation;
	}
	public void setContactInformation(String contactInformation) {
		ContactInformation = contactInformation;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getRegisterDate() {
		return RegisterDate;
	}
	public void setRegisterDate(String registerDate) {
		RegisterDate = registerDate;
	}
	public double getMapX() {
		return MapX;
	}
	public void setMapX(double mapX) {
		MapX = mapX;
	}
	public double getMapY() {
		return MapY;
	}
	public void setMapY(double mapY) {
		MapY = mapY;
	}
	public String getLastLoginDate() {
		return LastLoginDate;
	}
	public void setLastLoginDate(String lastLoginDate) {
		LastLoginDate = lastLoginDate;
	}
	public int getPraiseNum() {
		return PraiseNum;
	}
	public void setPraiseNum(int praiseNum) {
		PraiseNum = praiseNum;
	}
	public int getOrganizationNum() {
		return OrganizationNum;
	}
	public void setOrganizationNum(int organizationNum) {
		OrganizationNum = organizationNum;
	}
	public int getParticipateNum() {
		return ParticipateNum;
	}
	public void setParticipateNum(int participateNum) {
		ParticipateNum = participateNum;
	}
	public double getMileage() {
		return Mileage;
	}
	public void setMileage(double mileage) {
		Mileage = mileage;
	}
	public int getMessageState() {
		return MessageState;
	}
	public void setMessageState(int messageState) {
		MessageState = messageState;
	}
	public boolean isIsDel() {
		return IsDel;
	}
	public void setIsDel(boolean isDel) {
		IsDel = isDel;
	}
	public boolean isIsChanged() {
		return IsChanged;
	}
	public void setIsChanged(boolean isChanged) {
		IsChanged = isChanged;
	}
	public boolean isIsEmpty() {
		return IsEmpty;
	}
	public void setIsEmpty(boolean isEmpty) {
		IsEmpty = isEmpty;
	}
	public int getReturnValue() {
		return ReturnValue;
	}
	public void setReturnValue(int returnValue) {
		ReturnValue = returnValue;
	}
	
	
	
	
	
	
	public String getHomePageImage() {
		return HomePageImage;
	}
	public void setHomePageImage(String homePageImage) {
		HomePageImage = homePageImage;
	}
	public int getDiariesCount() {
		return DiariesCount;
	}
	public void setDiariesCount(int diariesCount) {
		DiariesCount = diariesCount;
	}
	public int getMemberCount() {
		return MemberCount;
	}
	public void setMemberCount(int memberCount) {
		MemberCount = memberCount;
	}
	public int getApplyCount() {
		return ApplyCount;
	}
	public void setApplyCount(int applyCount) {
		ApplyCount = applyCount;
	}
	public int getNo() {
		return No;
	}
	public void setNo(int no) {
		No = no;
	}
	public int getIsFriend() {
		return IsFriend;
	}
	public void setIsFriend(int isFriend) {
		IsFriend = isFriend;
	}
	public List<UserBean> getUserRanking() {
		return UserRanking;
	}
	public void setUserRanking(List<UserBean> userRanking) {
		UserRanking = userRanking;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	
	public int getFriendID() {
		return FriendID;
	}
	
	
	public void setFriendID(int friendID) {
		FriendID = friendID;
	}
	public int getApplyState() {
		return ApplyState;
	}
	public void setApplyState(int applyState) {
		ApplyState = applyState;
	}
	public String getApplyDate() {
		return ApplyDate;
	}
	public void setApplyDate(String applyDate) {
		ApplyDate = applyDate;
	}
	/**
	 * Leaves every field at its default, UserID included, so all beans built this way and never
	 * given an id are equal to one another.
	 */
	public UserBean() {
		super();
	}
	
	/**
	 * Sets only these four fields; counts, flags and dates stay at 0, false or null until their
	 * setters run.
	 */
	public UserBean(long userId ,String nickName,String userPhone, String userPhoto) {
		super();
		this.UserID = userId;
		this.NickName = nickName;
		this.UserPhone = userPhone;
		this.UserPhoto = userPhoto;
	}
	/**
	 * Casts the argument to UserBean and compares only UserID; for example, beans with UserID 7
	 * and nicknames "a" and "b" are equal. A null argument throws NullPointerException on the
	 * getUserID call, and an object of another type throws ClassCastException.
	 */
	@Override
	public boolean equals(Object o) {
		UserBean u = (UserBean) o;
		return UserID == u.getUserID();
	}
	@Override
	public int hashCode() {
		// From UserID alone, as equals, so equal beans land on one hash set or map entry.
		return (int) (UserID ^ (UserID >>> 32));
	}
	public boolean isIsShare() {
		return IsShare;
	}
	public void setIsShare(boolean isShare) {
		IsShare = isShare;
	}
	public int getIsApply() {
		return IsApply;
	}
	public void setIsApply(int isApply) {
		IsApply = isApply;
	}
	public int getFishSite() {
		return FishSite;
	}
	public void setFishSite(int fishSite) {
		FishSite = fishSite;
	}
	public int getUserIntegral() {
		return UserIntegral;
	}
	public void setUserIntegral(int userIntegral) {
		UserIntegral = userIntegral;
	}
	/**
	 * Declared after the methods but, like every field, starts as false before any constructor
	 * body runs, so isIsShare returns false until setIsShare is called.
	 */
	private boolean IsShare ;
	
	
}
