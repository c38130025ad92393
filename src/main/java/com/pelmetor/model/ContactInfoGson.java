/*
 * Holds one contact's profile as plain mutable fields that are read and written through per-field
 * getters and setters, which do no checking except that setContactSubject skips null. equals,
 * hashCode and toString each cover all 28 fields. Two instances are equal only when every value
 * matches, and equal instances hash alike because both methods read the same fields with the same
 * double handling. The nested subject object is compared and hashed through its own equals and
 * hashCode, so those methods decide that field. Instances share no state and need no particular
 * call order.
 */
package com.pelmetor.model;

public class ContactInfoGson {

    private int        userid;
    private int        qpanelcnt;
    private String     avatar_40;
    private int        sex;
    /**
     * Starts as a fresh ContactSubject rather than null, so getSubject returns an object on a new
     * instance; only setSubject(null) can make it null, a case equals and hashCode both handle.
     */
    private ContactSubject subject = new ContactSubject();
    /**
     * A String kept apart from the subject object above; getContactSubject and setContactSubject
     * read and write this field, not subject, and it starts null.
     */
    private String     contact_subject;
    private String     city;
    private int        relationtype;
    /**
     * This and the other double fields are compared and hashed by their bit patterns rather than
     * with ==, as equals and hashCode below show.
     */
    private double     credit;
    private double     amountamt;
    private int        roleid;
    private double     earngold;
    private String     province;
    private int        followcnt;
    private int        adoptcnt;
    private String     groupphoto;
    private int        gradeid;
    private int        quickcnt;
    private String     schools;
    private int        edulevel;
    private String     major;
    private String     name;
    private int        countamt;
    private int        age;
    private double     expensesamt;
    private String     avatar_100;
    private int        os;
    private double     gold;

    /**
     * Value equality over all 28 fields, checked one at a time and returning false at the first
     * mismatch; the order of checks affects only speed, not the result.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // ContactInfoGson even with identical fields, which keeps the relation symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The cast cannot fail here because the class check above has passed.
        ContactInfoGson other = (ContactInfoGson) obj;
        if (adoptcnt != other.adoptcnt) {
            return false;
        }
        if (age != other.age) {
            return false;
        }
        // Comparing doubleToLongBits instead of using == makes NaN equal to NaN but 0.0 unequal to
        // -0.0, whose bit patterns differ (0 versus 0x8000000000000000); hashCode uses the same
        // bits, so the two methods agree.
        if (Double.doubleToLongBits(amountamt) != Double.doubleToLongBits(other.amountamt)) {
            return false;
        }
        // Null-safe String comparison, repeated for each String field: two nulls match, one null
        // against a value does not, and otherwise String.equals decides, so the comparison is
        // case-sensitive.
        if (avatar_100 == null) {
            if (other.avatar_100 != null) {
                return false;
            }
        } else if (!avatar_100.equals(other.avatar_100)) {
            return false;
        }
        if (avatar_40 == null) {
            if (other.avatar_40 != null) {
                return false;
            }
        } else if (!avatar_40.equals(other.avatar_40)) {
            return false;
        }
        if (city == null) {
            if (other.city != null) {
                return false;
            }
        } else if (!city.equals(other.city)) {
            return false;
        }
        if (contact_subject == null) {
            if (other.contact_subject != null) {
                return false;
            }
        } else if (!contact_subject.equals(other.contact_subject)) {
            return false;
        }
        if (countamt != other.countamt) {
            return false;
        }
        if (Double.doubleToLongBits(credit) != Double.doubleToLongBits(other.credit)) {
            return false;
        }
        if (Double.doubleToLongBits(earngold) != Double.doubleToLongBits(other.earngold)) {
            return false;
        }
        if (edulevel != other.edulevel) {
            return false;
        }
        if (Double.doubleToLongBits(expensesamt) != Double.doubleToLongBits(other.expensesamt)) {
            return false;
        }
        if (followcnt != other.followcnt) {
            return false;
        }
        if (Double.doubleToLongBits(gold) != Double.doubleToLongBits(other.gold)) {
            return false;
        }
        if (gradeid != other.gradeid) {
            return false;
        }
        if (groupphoto == null) {
            if (other.groupphoto != null) {
                return false;
            }
        } else if (!groupphoto.equals(other.groupphoto)) {
            return false;
        }
        if (major == null) {
            if (other.major != null) {
                return false;
            }
        } else if (!major.equals(other.major)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (os != other.os) {
            return false;
        }
        if (province == null) {
            if (other.province != null) {
                return false;
            }
        } else if (!province.equals(other.province)) {
            return false;
        }
        if (qpanelcnt != other.qpanelcnt) {
            return false;
        }
        if (quickcnt != other.quickcnt) {
            return false;
        }
        if (relationtype != other.relationtype) {
            return false;
        }
        if (roleid != other.roleid) {
            return false;
        }
        if (schools == null) {
            if (other.schools != null) {
                return false;
            }
        } else if (!schools.equals(other.schools)) {
            return false;
        }
        if (sex != other.sex) {
            return false;
        }
        // Delegates to ContactSubject.equals, so this check is only as strict as that method.
        if (subject == null) {
            if (other.subject != null) {
                return false;
            }
        } else if (!subject.equals(other.subject)) {
            return false;
        }
        if (userid != other.userid) {
            return false;
        }
        return true;
    }

    public int getAdoptcnt() {
        return adoptcnt;
    }

    public int getAge() {
        return age;
    }

    public double getAmountamt() {
        return amountamt;
    }

    public String getAvatar_100() {
        return avatar_100;
    }

    public String getAvatar_40() {
        return avatar_40;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns the contact_subject String, not the ContactSubject object; use getSubject for the
     * object.
     */
    public String getContactSubject() {
        return contact_subject;
    }

    public int getCountamt() {
        return countamt;
    }

    public double getCredit() {
        return credit;
    }

    public double getEarngold() {
        return earngold;
    }

    public int getEdulevel() {
        return edulevel;
    }

    public double getExpensesamt() {
        return expensesamt;
    }

    public int getFollowcnt() {
        return followcnt;
    }

    public double getGold() {
        return gold;
    }

    public int getGradeid() {
        return gradeid;
    }

    public String getGroupphoto() {
        return groupphoto;
    }

    public String getMajor() {
        return major;
    }

    public String getName() {
        return name;
    }

    public int getOs() {
        return os;
    }

    public String getProvince() {
        return province;
    }

    public int getQpanelcnt() {
        return qpanelcnt;
    }

    public int getQuickcnt() {
        return quickcnt;
    }

    public int getRelationtype() {
        return relationtype;
    }

    public int getRoleid() {
        return roleid;
    }

    public String getSchools() {
        return schools;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Returns the held reference, not a copy, so any state changed through it is seen by this
     * instance.
     */
    public ContactSubject getSubject() {
        return subject;
    }

    public int getUserid() {
        return userid;
    }

    /**
     * Folds each field into result as 31 * result + fieldHash, starting from 1, over the same
     * field set as equals so equal instances hash alike; int overflow simply wraps, which is
     * harmless for hashing.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + adoptcnt;
        result = prime * result + age;
        // Reused scratch holding each double's 64-bit pattern before it is folded to 32 bits.
        long temp;
        temp = Double.doubleToLongBits(amountamt);
        // XOR of the high and low halves of the 64-bit pattern, kept as an int: for 1.0 the bits
        // are 0x3FF0000000000000, with high half 0x3FF00000 and low half 0, giving 1072693248; for
        // -0.0 the same steps give Integer.MIN_VALUE.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        // A null String adds 0, matching equals, where two nulls count as equal; the same pattern
        // covers every String field and subject.
        result = prime * result + ((avatar_100 == null) ? 0 : avatar_100.hashCode());
        result = prime * result + ((avatar_40 == null) ? 0 : avatar_40.hashCode());
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result + ((contact_subject == null) ? 0 : contact_subject.hashCode());
        result = prime * result + countamt;
        temp = Double.doubleToLongBits(credit);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(earngold);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + edulevel;
        temp = Double.doubleToLongBits(expensesamt);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + followcnt;
        temp = Double.doubleToLongBits(gold);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + gradeid;
        result = prime * result + ((groupphoto == null) ? 0 : groupphoto.hashCode());
        result = prime * result + ((major == null) ? 0 : major.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + os;
        result = prime * result + ((province == null) ? 0 : province.hashCode());
        result = prime * result + qpanelcnt;
        result = prime * result + quickcnt;
        result = prime * result + relationtype;
        result = prime * result + roleid;
        result = prime * result + ((schools == null) ? 0 : schools.hashCode());
        result = prime * result + sex;
        result = prime * result + ((subject == null) ? 0 : subject.hashCode());
        result = prime * result + userid;
        return result;
    }

    public void setAdoptcnt(int adoptcnt) {
        this.adoptcnt = adoptcnt;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAmountamt(double amountamt) {
        this.amountamt = amountamt;
    }

    public void setAvatar_100(String avatar_100) {
        this.avatar_100 = avatar_100;
    }

    public void setAvatar_40(String avatar_40) {
        this.avatar_40 = avatar_40;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Ignores null, so once a value is set this setter cannot clear it back to null; a new
     * instance keeps contact_subject null until a non-null value arrives.
     */
    public void setContactSubject(String subject) {
        if (subject != null) {
            this.contact_subject = subject;
        }
    }

    public void setCountamt(int countamt) {
        this.countamt = countamt;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public void setEarngold(double earngold) {
        this.earngold = earngold;
    }

    public void setEdulevel(int edulevel) {
        this.edulevel = edulevel;
    }

    public void setExpensesamt(double expensesamt) {
        this.expensesamt = expensesamt;
    }

    public void setFollowcnt(int followcnt) {
        this.followcnt = followcnt;
    }

    public void setGold(double gold) {
        this.gold = gold;
    }

    public void setGradeid(int gradeid) {
        this.gradeid = gradeid;
    }

    public void setGroupphoto(String groupphoto) {
        this.groupphoto = groupphoto;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setQpanelcnt(int qpanelcnt) {
        this.qpanelcnt = qpanelcnt;
    }

    public void setQuickcnt(int quickcnt) {
        this.quickcnt = quickcnt;
    }

    public void setRelationtype(int relationtype) {
        this.relationtype = relationtype;
    }

    public void setRoleid(int roleid) {
        this.roleid = roleid;
    }

    public void setSchools(String schools) {
        this.schools = schools;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Unlike setContactSubject, this accepts null; equals, hashCode and toString all tolerate a
     * null subject.
     */
    public void setSubject(ContactSubject subject) {
        this.subject = subject;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * Lists all 28 fields by name; null references print as null, and the subject part comes from
     * ContactSubject.toString through string concatenation.
     */
    @Override
    public String toString() {
        return "ContactInfoGson [gold=" + gold + ", userid=" + userid + ", qpanelcnt=" + qpanelcnt
                + ", avatar_40=" + avatar_40 + ", sex=" + sex + ", subject=" + subject
                + ", contact_subject=" + contact_subject + ", city=" + city + ", relationtype="
                + relationtype + ", credit=" + credit + ", amountamt=" + amountamt + ", roleid="
                + roleid + ", earngold=" + earngold + ", province=" + province + ", followcnt="
                + followcnt + ", adoptcnt=" + adoptcnt + ", groupphoto=" + groupphoto
                + ", gradeid=" + gradeid + ", quickcnt=" + quickcnt + ", schools=" + schools
                + ", edulevel=" + edulevel + ", major=" + major + ", name=" + name + ", countamt="
                + countamt + ", age=" + age + ", expensesamt=" + expensesamt + ", avatar_100="
                + avatar_100 + ", os=" + os + "]";
    }

}
