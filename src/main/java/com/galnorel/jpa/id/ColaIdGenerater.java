/*
 * Hibernate identifier generator named by IdBaseEntity's @GenericGenerator. Hibernate calls
 * configure once with the mapped id type, then generate for each entity being persisted. Both
 * forms come from the shared ColaId.INST, so all entity types draw from one sequence in this JVM.
 */
package com.galnorel.jpa.id;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

/*
 * @Description ColaIdGenerater
 */
public class ColaIdGenerater implements IdentifierGenerator, Configurable {

    private boolean isString = false;

    @Override
    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException {
        // A String-typed id gets the decimal text of the id; any other type receives the raw long.
        if (type instanceof StringType) {
            isString = true;
        }
    }

    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {
        return isString ? ColaId.INST.nextIdStr() : ColaId.INST.nextId();
    }
}
