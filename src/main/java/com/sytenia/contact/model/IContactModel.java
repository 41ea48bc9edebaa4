/*
 * Source of contacts, listing them all or finding one by phone number.
 */
package com.sytenia.contact.model;

import java.util.List;

public interface IContactModel {

    List<ContactInfo> getList();
    
    ContactInfo contactByPhone(String phone);
    
}
