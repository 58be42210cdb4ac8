/*
 * Stand-in for the iBATIS DAO framework (com.ibatis.dao, not served by any registry): written from
 * its callers in this project. Marker interface of every DAO the DaoManager hands out.
 */
package com.ibatis.dao.client;

public interface Dao {
}
