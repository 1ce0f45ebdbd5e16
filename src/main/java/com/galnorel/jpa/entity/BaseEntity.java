/*
 * Mapped superclass with the same four audit columns as AuditEntity plus an integer logical-delete
 * flag. AuditingEntityListener fills the audit fields on persist and update. The user ids come
 * from an AuditorAware bean and stay null when none exists. It has no id of its own, so subclasses
 * declare their own key.
 */
package com.galnorel.jpa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.galnorel.jpa.entity.interfaces.IEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.NotNull;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/*
 * @Description 基础实体
 **/
@MappedSuperclass
@EntityListeners(value = {AuditingEntityListener.class})
public class BaseEntity implements IEntity {

    // Starts at 0 on every new instance; nullable=false at the column and @NotNull at validation
    // both reject a null flag, and the column length is 1.
    @Column(length = 1, nullable = false)
    @NotNull(message = "逻辑删除字段不能为空")
    @LogicDelete
    public Integer deleted = 0;
    // Not updatable, so the first stamped value survives every update.
    @CreatedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @Column(updatable = false)
    public Date createTime;
    // Length 18 from IEntity.ID_LENGTH; set once at insert from the current auditor.
    @CreatedBy
    @Column(length = ID_LENGTH, updatable = false)
    public Long createBy;
    // Rewritten by the listener on each update, and also set on insert.
    @LastModifiedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public Date modifyTime;
    // Holds the auditor of the latest change, or null when no auditor is available.
    @LastModifiedBy
    @Column(length = ID_LENGTH)
    public Long modifyBy;

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setCreateBy(Long createBy) {
        this.createBy = createBy;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setModifyBy(Long modifyBy) {
        this.modifyBy = modifyBy;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Long getCreateBy() {
        return createBy;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public Long getModifyBy() {
        return modifyBy;
    }
}
