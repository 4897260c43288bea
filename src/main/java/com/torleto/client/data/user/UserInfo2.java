/*
 * The core user record that UserDetail extends, holding counters, location, money fields and
 * linked options, voice, relation, price and position objects. It chooses a display name from the
 * contact profile's name, the nickname, a name the caller passes or the id. It derives an age
 * string from a birthday given either as seconds or as yyyy-MM-dd text, and it answers level, VIP
 * and staff checks against fixed numbers or stored thresholds.
 */
package com.torleto.client.data.user;

import app.core.AppContext;

import app.json.StringUtils;

import com.torleto.client.app.UserSession;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.storage.SettingsDao;
import com.torleto.platform.tools.ResUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressWarnings({"WeakerAccess", "unused", "SpellCheckingInspection", "CanBeFinal"})
public class UserInfo2 extends Base {
	public int gender;
	public int followers;
	public int status;
	public int credit;
	public int score;
	public int coins;
	public int rank;
	public int visits;
	public int likes;
	public double latitude;
	public double longitude;
	public double distance;
	public double preDistance;
	public String birthday;
	public double balance;
	public double income;
	public double cost;
	public int age;
	public int stars;
	public int grade;
	public long lastActive;

	public String avatar;		//头像
	public Options options;
	public Voice voice;
	public RelationInfo profile;
	public CallPrice price;
	public GeoPoint privacy;
	public Position position;

	public int role;
	public int level;         //用户等级
	public int vipLevel;

	// -1 marks that no last talk or message id is known yet.
	public int lastTalkId = -1;
	public int unread = 0;
	public int lastMsgId = -1;

	// Each assignment here repeats Java's zero default; fields not listed, such as cost and
	// gender, are 0 as well.
	public UserInfo2(){
		this.followers = 0;
		this.status = 0;
		this.credit = 0;
		this.score = 0;
		this.coins = 0;
		this.rank = 0;
		this.visits = 0;
		this.likes = 0;
		this.latitude = 0;
		this.longitude = 0;
		this.distance = 0;
		this. 	balance = 0;
		this.income = 0;
		this.age = 0;
		this.stars = 0;
		this.grade = 0;
		this.lastActive = 0;
	}

	// The order is the profile name (skipped for the system user), then the nickname, then
	// internalNick, then the id as text when useUidIfNull is set. Example: with an empty nickname,
	// a null internalNick, useUidIfNull true and id 42, the result is "42". The last branch
	// returns the nickname as it stands.
	public String pickDisplayName(boolean useUidIfNull, String internalNick) {
		String retval;
		if ((this.userId != UserSession.SYSTEM_USER_ID) && (this.profile != null) && !StringUtils.isEmpty(this.profile.name)) {
			retval = this.profile.name;
		} else if (!StringUtils.isEmpty(this.nickname)) {
			retval = this.nickname;
		} else if (!StringUtils.isEmpty(internalNick)) {
			retval = internalNick;
		} else if (useUidIfNull) {
			retval = String.valueOf(this.userId);
		} else {
			retval = this.nickname;
		}
		return retval;
	}

	public String displayName(boolean withUid) {
		return this.pickDisplayName(withUid, null);
	}
	/**
	 * 根据秒级时间戳形式的生日计算年龄
	 *
	 * @return 年龄，生日无效时为空串
	 */
	public String getBirthdayAge() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String paseBirthday;
		String studentAge = "";
		if (ResUtils.toBoolean(birthday)) {
			// The birthday is in seconds, so it is multiplied by 1000 for Date, formatted in the
			// default time zone, and split back into numbers.
			paseBirthday = sdf.format(new java.util.Date(Long.parseLong(birthday) * 1000));
			Calendar cal = Calendar.getInstance();
			int i = cal.get(Calendar.YEAR);
			int j = cal.get(Calendar.MONTH) + 1;
			int k = cal.get(Calendar.DATE);
			String[] user_birthday = paseBirthday.split("-");
			int birth_year = Integer.parseInt(user_birthday[0]);
			int birth_month = Integer.parseInt(user_birthday[1]);
			int birth_day = Integer.parseInt(user_birthday[2]);
			// The same year, month and day rule as getAge.
			int age = i - birth_year;
			int ageMonth = j - birth_month;
			int ageDay = k - birth_day;
			if (age > 0) {
				age = i - birth_year;
			} else {
				age = 0;
			}
			if (ageMonth < 0) {
				age = age - 1;
			} else if (ageMonth == 0) {
				if (ageDay < 0) {
					age = age - 1;
				}
			}
			studentAge = String.valueOf(age);
		}
		return studentAge;
	}

	/**
	 * 根据 yyyy-MM-dd 形式的生日计算年龄
	 *
	 * @return 年龄
	 */
	public String getAge() {
		// An empty birthday gives "0"; any other text must split on "-" into three numeric parts,
		// or parseInt or the array index throws.
		if(StringUtils.isEmpty(this.birthday)){
			return "0";
		}
		Calendar cal = Calendar.getInstance();
		int i = cal.get(Calendar.YEAR);
		int j = cal.get(Calendar.MONTH) + 1;
		int k = cal.get(Calendar.DATE);
		String[] user_birthday = this.birthday.split("-");
		int birth_year = Integer.parseInt(user_birthday[0]);
		int birth_month = Integer.parseInt(user_birthday[1]);
		int birth_day = Integer.parseInt(user_birthday[2]);

		int age = i - birth_year;
		int ageMonth = j - birth_month;
		int ageDay = k - birth_day;
		if (age > 0) {
			age = i - birth_year;
		} else {
			age = 0;
		}
		// Example: someone born on the 15th of the current month eleven years ago, checked on the
		// 10th, has a year difference of 11 and a month difference of 0. The day difference is
		// negative, so the result is 10.
		if (ageMonth < 0) {
			age = age - 1;
		} else if (ageMonth == 0) {
			if (ageDay < 0) {
				age = age - 1;
			}
		}
		String studentAge = String.valueOf(age);
		return studentAge;
	}

	public boolean isLevelAboveLimit() {
		// The threshold is read from stored settings on each call.
		return this.level >= SettingsDao.getData7Part2();
	}

	public boolean isHighLevel() {
		return this.level >= 6;
	}

	public boolean isVip() {
		// This needs both status 1 and a positive vipLevel.
		return this.status == 1 && this.vipLevel > 0;
	}

	public boolean isStaff() {
		return this.role == 1 || this.role == 3;
	}

	public boolean isLevelOk() {
		// Compared against an int that the app context keeps cached.
		return this.level >= AppContext.getCachedIntE();
	}

}
