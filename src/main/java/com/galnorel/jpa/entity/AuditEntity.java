/*
 * Mapped superclass that adds four audit columns to any entity extending it: when it was created,
 * who created it, when it last changed and who changed it. AuditingEntityListener fills these on
 * persist and update, because the auto configuration enables JPA auditing. The two user ids come
 * from the application's AuditorAware bean and stay null without one.
 */
package com.galnorel.jpa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.galnorel.jpa.entity.interfaces.IEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/*
 * @Description 可实体审计
 **/
@MappedSuperclass
@EntityListeners(value = {AuditingEntityListener.class})
public class AuditEntity implements IEntity {

    // updatable=false keeps the insert-time value through later updates; fastjson writes it as
    // "yyyy-MM-dd HH:mm:ss".
    @CreatedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @Column(updatable = false)
    public Date createTime;
    // Column length is IEntity.ID_LENGTH, 18, matching the id width; like createTime, it is never
    // rewritten on update.
    @CreatedBy
    @Column(length = ID_LENGTH, updatable = false)
    public Long createBy;
    // The listener stamps this on insert as well as on each update, so a new row has it equal to
    // createTime.
    @LastModifiedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public Date modifyTime;
    @LastModifiedBy
    @Column(length = ID_LENGTH)
    public Long modifyBy;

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
