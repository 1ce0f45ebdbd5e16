/*
 * Loads named SQL text from XML files into an in-memory map keyed entity.id and serves it by key.
 * Construction detects the database and dialect from the data source, prepares an XSD validator,
 * then scans the configured path; each file is validated, parsed, and its sql elements kept when
 * they target no database or the detected one. Lookups can also load an XML file that sits next to
 * an entity class, and in dev mode re-read a file whose modification time changed. Rendering feeds
 * the SQL text through a template engine with parameter values by name.
 */
package com.galnorel.jpa.sql;

import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.EnumUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.dialect.Dialect;
import cn.hutool.db.dialect.DialectFactory;
import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateEngine;
import cn.hutool.extra.template.TemplateUtil;

import com.galnorel.jpa.config.ColaJpaProperties;
import com.galnorel.jpa.exception.ColaJpaRuntimeException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;
import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.orm.jpa.DataBaseUtil;
import org.springframework.core.io.ClassRelativeResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.data.jpa.repository.query.JpaParametersParameterAccessor;
import org.springframework.orm.jpa.vendor.Database;
import org.xml.sax.SAXException;

public class SqlResourceManager {
    private static final Logger log = LoggerFactory.getLogger(SqlResourceManager.class);

    private static final String XMLSchema = "http://www.w3.org/2001/XMLSchema";
    private static final String MODULE_XSD = "META-INF/sqlresource.xsd";
    private static final String SCARN_PREFIX = "classpath*:";
    private static final String FILE_SUFFIX = ".xml";
    private static final String SCARN_PATH_PATTEN = SCARN_PREFIX + "{}/*" + FILE_SUFFIX;

    private static final String TAG_ENTITY = "entity";
    private static final String TAG_SQL = "sql";
    private static final String TAG_SQL_ATTR_ID = "id";
    private static final String TAG_SQL_ATTR_DB = "database";
    private static final String TAG_ENTITY_ATTR_NAME = "name";

    private final PathMatchingResourcePatternResolver pathResolver = new PathMatchingResourcePatternResolver();
    private final SAXReader xmlreader = createXmlReader();
    TemplateEngine engine = TemplateUtil.createEngine();

    private Validator moduleXmlValidator;
    /**
     * Concurrent so lookups can read while a lazy load or dev-mode reload writes under the lock.
     */
    private Map<String, SqlResource> sqlMap = new ConcurrentHashMap<>();

    private Database database;
    private Dialect dialect;
    private boolean devMode;
    private String sqlPath;


    /**
     * Database detection must come before scanning, since loading keeps only entries for that
     * database, and the validator must exist before any file is read. An XSD that fails to parse
     * aborts construction with ColaJpaRuntimeException.
     */
    public SqlResourceManager(final DataSource dataSource, final ColaJpaProperties colaJpaProperties) {
        this.sqlPath = colaJpaProperties.getSqlPath();
        this.devMode = colaJpaProperties.isDevMode();
        long startms = System.currentTimeMillis();
        this.database = DataBaseUtil.getDatabase(dataSource);
        this.dialect = DialectFactory.getDialect(dataSource);

        SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLSchema);
        try {
            this.moduleXmlValidator = schemaFactory.newSchema(ResourceUtil.getResource(MODULE_XSD)).newValidator();
        } catch (SAXException e) {
            throw new ColaJpaRuntimeException(StrUtil.format("SqlResourceManager .xsd file load errro.[{}]", MODULE_XSD), e);
        }
        // keep the validator from resolving external DTDs and schemas
        try {
            this.moduleXmlValidator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            this.moduleXmlValidator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        } catch (SAXException e) {
            log.debug("validator does not support restricting external access.", e);
        }
        // The scan pattern adds classpath*: itself, so a configured classpath*:sql becomes sql
        // rather than doubling the prefix.
        sqlPath = StrUtil.removePrefix(sqlPath, SCARN_PREFIX);
        loadSqlFileFromSqlPath();
        log.info("SqlResourceManager inited in {} ms.loaded {} sqls", System.currentTimeMillis() - startms, sqlMap.size());
    }

    /**
     * creates the xml reader with external entities disabled.
     */
    private static SAXReader createXmlReader() {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            log.debug("xml reader does not support disabling external entities.", e);
        }
        return reader;
    }


    /**
     * Only a failure of the scan itself lands here; construction then continues with no SQL
     * loaded, while errors per file are handled in loadSqlFromResource.
     */
    private void loadSqlFileFromSqlPath() {
        String scanpath = StrUtil.format(SCARN_PATH_PATTEN, this.sqlPath);
        log.info("SqlResourceManager start load sqlresource from path-patten [{}].", scanpath);

        try {
            Resource[] resources = pathResolver.getResources(scanpath);
            log.info("SqlResourceManager scaned {} sql files.", resources.length);

            for (Resource rs : resources) {
                loadSqlFromResource(rs);
            }
        } catch (IOException e) {
            log.error("SqlResourceManager scan path error:{}", scanpath, e);
        }
    }

    /**
     * load sql file from entity path.if not readable or not exist,will ingore.
     *
     * @param entity the entity class
     */
    private void loadSqlFileFromEntityPath(Class entity) {
        // Resolves relative to the entity's package: for com.x.User the file is com/x/User.xml on
        // the classpath.
        ClassRelativeResourceLoader classRelativeResourceLoader = new ClassRelativeResourceLoader(entity);
        Resource resource = classRelativeResourceLoader.getResource(entity.getSimpleName() + FILE_SUFFIX);
        if (resource.isReadable()) {
            loadSqlFromResource(resource);
        } else {
            log.warn("sql file from entity path not exist or readable.[{}]", resource);
        }
    }


    /**
     * Synchronized because it runs both at startup and at lookup time, shares one reader and
     * writes the map. The file is opened twice, first for XSD validation and then for parsing; a
     * file failing validation adds nothing.
     */
    private synchronized void loadSqlFromResource(Resource resource) {
        if (validateModuleXml(resource)) {
            try {
                Document doc = xmlreader.read(resource.getURL());
                Element entity = doc.getRootElement();
                if (!StrUtil.equals(TAG_ENTITY, entity.getName()) || StrUtil.isEmpty(entity.attributeValue(TAG_ENTITY_ATTR_NAME))) {
                    log.warn("sql file [{}] ingored.", resource);
                    log.warn("root element of the sql file is not <{}> or 'name' attribute is empty.", TAG_ENTITY);
                } else {
                    String entityName = entity.attributeValue(TAG_ENTITY_ATTR_NAME);
                    entity.elements(TAG_SQL).forEach(sql -> {
                        if (StrUtil.isNotEmpty(sql.attributeValue(TAG_SQL_ATTR_ID))) {
                            String sqlId = sql.attributeValue(TAG_SQL_ATTR_ID);
                            // A missing database attribute, or one naming no Database constant,
                            // yields DEFAULT; database="MYSQL" yields MYSQL.
                            Database db = EnumUtil.fromString(Database.class, sql.attributeValue(TAG_SQL_ATTR_DB), Database.DEFAULT);
                            // So the map never holds SQL written for a different database.
                            if (db == Database.DEFAULT || db == this.database) {
                                // Entity name User with sql id findActive gives key
                                // User.findActive; the content is the element's trimmed text.
                                SqlResource sqlResource = new SqlResource()
                                        .setKey(StrUtil.join(".", entityName, sqlId)).setRes(resource).setContent(StrUtil.trim(sql.getStringValue()))
                                        .setDb(db).setLastModify(getResourceLastModifyTime(resource));

                                addSqlResource(sqlResource);
                            } else {
                                log.debug("ingore sql or the database [{}]", db);
                            }
                        } else {
                            log.warn("{} in {} ingored.", sql.asXML(), resource);
                            log.warn("element is not <{}> or 'id' attribute is empty.", TAG_SQL);
                        }
                    });
                }

            } catch (DocumentException | IOException e) {
                // A parse or read error skips this file only; other files still load.
                log.error(e.getMessage(), e);
            }
        }
    }

    private boolean validateModuleXml(Resource resource) {
        try {
            Source source = new StreamSource(resource.getURL().openStream());
            this.moduleXmlValidator.validate(source);
            return true;
        } catch (SAXException e) {
            log.error("sql file validate failed,ingore.[{}]", resource, e);
            return false;
        } catch (IOException e) {
            log.error("sql file read error,ingore.[{}]", resource, e);
            return false;
        }
    }

    private long getResourceLastModifyTime(Resource resource) {
        long lastmodified = 0;
        // Other resources, such as entries inside a jar, keep 0, so stored and current times match
        // and dev mode never reloads them.
        if (resource.isReadable() && resource.isFile()) {
            try {
                lastmodified = resource.lastModified();
            } catch (IOException e) {
                log.debug("can't read resource lastmodified.{}", resource, e);
            }
        }
        return lastmodified;
    }

    /**
     * a database specific sql is not replaced by a default one with the same key.
     */
    private void addSqlResource(SqlResource sqlResource) {
        // With MYSQL detected: stored MYSQL, new DEFAULT keeps the stored one; stored DEFAULT, new
        // DEFAULT replaces it, so the later file wins; a new MYSQL entry always replaces.
        if (sqlMap.containsKey(sqlResource.getKey())) {
            SqlResource existsql = sqlMap.get(sqlResource.getKey());
            if (existsql.getDb() != this.database || sqlResource.getDb() != Database.DEFAULT) {
                sqlMap.put(sqlResource.getKey(), sqlResource);
            }
        } else {
            sqlMap.put(sqlResource.getKey(), sqlResource);
        }
    }

    /**
     * The entity only matters when the key is not loaded yet, to pull in its class-relative XML.
     * In dev mode a changed modification time reloads that file first. An unknown key is logged
     * and answered with an empty string rather than an exception.
     */
    public String getSqlScript(String key, Class entity) {
        if (!sqlMap.containsKey(key) && entity != null) {
            loadSqlFileFromEntityPath(entity);
        }
        if (sqlMap.containsKey(key)) {
            SqlResource sqlResource = sqlMap.get(key);
            if (devMode && sqlResource.getLastModify() != getResourceLastModifyTime(sqlResource.getRes())) {
                loadSqlFromResource(sqlResource.getRes());
                // Reloading only adds or replaces entries, so the key is still present; if the
                // file dropped it, the previous content comes back.
                return sqlMap.get(key).getContent();
            } else {
                return sqlResource.getContent();
            }
        } else {
            log.error("SqlResource with key [{}] not found.", key);
            return "";
        }
    }

    public String getSqlScript(String key) {
        return getSqlScript(key, null);
    }

    /**
     * The script text itself is given to the engine as the template, and paramsMap supplies the
     * variables it references.
     */
    public String renderSqlScript(String sqlScript, Map paramsMap) {
        Template template = engine.getTemplate(sqlScript);
        return template.render(paramsMap);
    }

    /**
     * Only parameters whose names Spring Data can resolve enter the map; a parameter named status
     * called with 1 gives {status=1}, unnamed ones cannot be referenced.
     */
    public String renderSqlScript(String sqlScript, JpaParametersParameterAccessor accessor) {
        Map<String, Object> paramsMap = new HashMap<>();
        accessor.getParameters().forEach(param -> {
            if (param.getName().isPresent()) {
                paramsMap.put(param.getName().get(), accessor.getValue(param));
            }
        });
        return renderSqlScript(sqlScript, paramsMap);
    }

    public Database getDatabase() {
        return this.database;
    }

    public boolean isDevMode() {
        return this.devMode;
    }

    public String getSqlPath() {
        return this.sqlPath;
    }

    /**
     * Returns the live map, so changes made through it affect lookups directly.
     */
    public Map<String, SqlResource> getSqlMap() {
        return this.sqlMap;
    }

    public Dialect getDialect() {
        return this.dialect;
    }
}
