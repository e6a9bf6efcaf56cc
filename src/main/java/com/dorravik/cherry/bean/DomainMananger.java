/*
 * Keeps an ordered list of host entries and walks it with two independent cursors. mDomainPos
 * hands out whole entries by round robin, one-way step or random pick. mCurrentDomainPos drives
 * getNextIP, which resolves each entry's host and hands out its addresses one at a time, never
 * rewinding.
 */
package com.dorravik.cherry.bean;

import util.AppHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DomainMananger implements Serializable {

    private int mCurrentDomainPos = 0;
    private int mDomainPos = 0;

    private int mCurrentIPPos = 0;
    private List<DomainInfo> domains = new ArrayList<DomainInfo>();
    private List<DomainInfo> ip_lists = new ArrayList<DomainInfo>();

    public DomainMananger() {

    }

    public DomainMananger(List<String> domains) {
        for (String domain : domains) {
            this.domains.add(AppHelpers.parseDomain(domain));
        }
    }

    /**
     * Resolves the entry at mCurrentDomainPos and refills ip_lists with one DomainInfo per
     * address, copying domain and port; returns false once every entry is consumed, leaving
     * ip_lists empty.
     */
    private boolean setNextDomain() {
        mCurrentIPPos = 0;
        ip_lists.clear();
        if (mCurrentDomainPos < domains.size()) {
            String domain = domains.get(mCurrentDomainPos).domain;
            String port = domains.get(mCurrentDomainPos).port;
            mCurrentDomainPos++;
            ArrayList<String> ips = (ArrayList<String>) AppHelpers.resolveHost(domain);
            for (String ip : ips) {
                DomainInfo info = new DomainInfo();
                info.port = port;
                info.ip = ip;
                info.domain = domain;
                ip_lists.add(info);
            }
            return true;
        }
        return false;
    }

    public void addUrl(String domain) {
        this.domains.add(AppHelpers.parseDomain(domain));
    }


    public DomainInfo getCurrentDomain() {
        if (mDomainPos < domains.size()) {
            return domains.get(mDomainPos);
        } else {
            return null;
        }
    }

    /**
     * Returns the entry at the cursor, then advances, wrapping to 0 past the end: with two
     * entries, successive calls give 0, 1, 0. An empty list throws IndexOutOfBoundsException.
     */
    public DomainInfo getNextDomain() {
        if (mDomainPos >= domains.size()) {
            mDomainPos = 0;
        }
        return domains.get(mDomainPos++);
    }

    /**
     * Advances first and does not wrap; past the end it returns null, and getCurrentDomain also
     * returns null until getNextDomain resets the cursor.
     */
    public DomainInfo getNextDomain1() {
        mDomainPos++;
        if (mDomainPos >= domains.size())
            return null;
        else
            return domains.get(mDomainPos);
    }

    /**
     * When the current IP list is used up, it moves to the next entry and tries again, so an entry
     * that resolves to no address is skipped; null means every entry is consumed.
     */
    public DomainInfo getNextIP() {
        synchronized (ip_lists) {
            if (mCurrentIPPos >= ip_lists.size()) {
                boolean result = setNextDomain();
                if (!result) {
                    return null;
                }
                return getNextIP();
            } else {
                return ip_lists.get(mCurrentIPPos++);
            }
        }

    }


    public DomainInfo getRandomDomain() {
        Random random = new Random();
        // nextInt can be negative, and a negative remainder is mapped to 0, e.g. -7 % 3 = -1 gives
        // entry 0. An empty list throws ArithmeticException.
        mDomainPos = random.nextInt() % domains.size();
        if (mDomainPos >= domains.size() || mDomainPos < 0) {
            mDomainPos = 0;
        }
        return domains.get(mDomainPos);
    }

    /**
     * Same refill as setNextDomain, but under the ip_lists lock and with no result.
     */
    public void setCurrentDomain() {
        synchronized (ip_lists) {
            mCurrentIPPos = 0;
            ip_lists.clear();
            if (mCurrentDomainPos < domains.size()) {
                String domain = domains.get(mCurrentDomainPos).domain;
                String port = domains.get(mCurrentDomainPos).port;
                mCurrentDomainPos++;
                ArrayList<String> ips = (ArrayList<String>) AppHelpers.resolveHost(domain);
                for (String ip : ips) {
                    DomainInfo info = new DomainInfo();
                    info.port = port;
                    info.ip = ip;
                    info.domain = domain;
                    ip_lists.add(info);
                }
            }
        }
    }
}
