package com.alneza.payment.entities;

/**
 * 数据库实体模型的抽象
 */
public abstract class EntityAbstract {

}
