/*
 * Account profile bean with string fields for id, account, avatar, names, contact, city, sex,
 * corp, house, activation and a 400 line, plus int type, level and auth status; it subclasses
 * SharedPreferencesDTO parameterised on itself, which is why it must override isSame.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

public class User extends SharedPreferencesDTO<User> {
    private String u_id;//用户ID
    private String u_account;//用户账号
    private String u_headimg;//用户头像
    private String u_truename;//真实姓名
    private String u_telephone;//电话
    private String u_email;//邮箱
    /**
     * Plain string; nothing here checks it against the city codes in Arrays.
     */
    private String u_city;//城市
    /**
     * A String here, while ReserveInfo keeps sex as an int, so the values need converting before
     * one is used for the other.
     */
    private String u_sex;
    private String u_corp;
    /**
     * u_house and u_houseid are independent strings; setting one leaves the other unchanged.
     */
    private String u_house;
    private String u_activated;//是不是意向用户
    /**
     * Separate from u_telephone; each has its own setter and neither falls back to the other.
     */
    private String u_tel400;
    private String u_houseid;
    /**
     * The three int fields read 0 until set, so an unset profile cannot be told apart from one
     * whose type, level or auth status really is 0.
     */
    private int u_type;//用户类型

    private int u_level;//用户级别

    private int u_autostatus;//用户认证状态
    
    

    @Override
    public boolean isSame(User o) {
        return false;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_account() {
        return u_account;
    }

    public void setU_account(String u_account) {
        this.u_account = u_account;
    }

    public String getU_headimg() {
        return u_headimg;
    }

    public void setU_headimg(String u_headimg) {
        this.u_headimg = u_headimg;
    }

    public String getU_truename() {
        return u_truename;
    }

    public void setU_truename(String u_truename) {
        this.u_truename = u_truename;
    }

    public String getU_telephone() {
        return u_telephone;
    }

    public void setU_telephone(String u_telephone) {
        this.u_telephone = u_telephone;
    }

    public String getU_email() {
        return u_email;
    }

    public void setU_email(String u_email) {
        this.u_email = u_email;
    }

    public String getU_city() {
        return u_city;
    }

    public void setU_city(String u_city) {
        this.u_city = u_city;
    }

    public int getU_autostatus() {
        return u_autostatus;
    }

    public void setU_autostatus(int u_autostatus) {
        this.u_autostatus = u_autostatus;
    }

    public String getU_sex() {
        return u_sex;
    }

    public void setU_sex(String u_sex) {
        this.u_sex = u_sex;
    }

    public String getU_corp() {
        return u_corp;
    }

    public void setU_corp(String u_corp) {
        this.u_corp = u_corp;
    }

    public String getU_house() {
        return u_house;
    }

    public void setU_house(String u_house) {
        this.u_house = u_house;
    }

	public int getU_level() {
		return u_level;
	}

	public void setU_level(int u_level) {
		this.u_level = u_level;
	}

	public String getU_activated() {
		return u_activated;
	}

	public void setU_activated(String u_activated) {
		this.u_activated = u_activated;
	}

	public String getU_tel400() {
		return u_tel400;
	}

	public void setU_tel400(String u_tel400) {
		this.u_tel400 = u_tel400;
	}

	public String getU_houseid() {
		return u_houseid;
	}

	public void setU_houseid(String u_houseid) {
		this.u_houseid = u_houseid;
	}

	public int getU_type() {
		return u_type;
	}

	public void setU_type(int u_type) {
		this.u_type = u_type;
	}
	

}
