/*
 * Mapped superclass combining a generated Long id with the logical-delete flag and the four audit
 * columns of BaseEntity. On persist, Hibernate asks the generator named COLA_ID, implemented by
 * ColaIdGenerater, for the key. Because the id type is Long, the generator returns the numeric
 * form from ColaId. AuditingEntityListener then fills the timestamps and the auditor ids.
 */
package com.galnorel.jpa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.galnorel.jpa.entity.interfaces.IEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/*
 * @Description 基础ID实体
 **/
@MappedSuperclass
@EntityListeners(value = {AuditingEntityListener.class})
public class IdBaseEntity implements IEntity {

    // The generator is looked up by name (IEntity.ID) and class (IEntity.ID_STRATEGY); the Long
    // type makes ColaIdGenerater.configure choose numeric ids.
    @Id
    @GenericGenerator(name = ID, strategy = ID_STRATEGY)
    @GeneratedValue(generator = ID)
    @Column(length = ID_LENGTH)
    private Long id;
    // New instances default to 0; null is rejected both by validation and by the NOT NULL column.
    @Column(length = 1, nullable = false)
    @NotNull(message = "逻辑删除字段不能为空")
    @LogicDelete
    public Integer deleted = 0;
    // updatable=false: later updates never overwrite the creation time.
    @CreatedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @Column(updatable = false)
    public Date createTime;
    // Filled from AuditorAware at insert and left out of update statements.
    @CreatedBy
    @Column(length = ID_LENGTH, updatable = false)
    public Long createBy;
    // Stamped on insert and on every update by the listener.
    @LastModifiedDate
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public Date modifyTime;
    // Last auditor; null when no AuditorAware bean supplies one.
    @LastModifiedBy
    @Column(length = ID_LENGTH)
    public Long modifyBy;

    public void setId(final Long id) {
        this.id = id;
    }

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

    public Long getId() {
        return id;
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
