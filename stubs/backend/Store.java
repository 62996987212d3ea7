// Part of the backend stand-in (see BackendServer): the data it keeps, in memory, seeded from a
// small text file (one record a line, fields split by '|', '#' starts a comment).
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final class User {
        int id;
        String mobile;
        String password;
        String name;
        boolean sex;
        String birthday;
        String idCard;
        int level = 1;
        int privileges;
        int icon;
        /** A photographer's price in fen of downloading an original photo (SetPhotoPriceReq). */
        int photoPrice;
    }

    static final class Area {
        String code;
        String cityCode;
        String name;
    }

    static final class Kindergarten {
        int id;
        String areaCode;
        String name;
    }

    static final class SchoolClass {
        int id;
        int kindergartenId;
        String name;
        /** ids of the teachers of the class. */
        final java.util.Set<Integer> teachers = new java.util.LinkedHashSet<>();
    }

    static final class Child {
        int id;
        int classId;
        String name;
        String birthday;
        boolean boy;
        /** user id to the relation that user has to the child ("爸爸", "妈妈", ...). */
        final Map<Integer, String> parents = new LinkedHashMap<>();
    }

    static final class Sms {
        int id;
        String code;
    }

    /** An order that is paid through the pay requests (WeChat 578, Alipay 512), of any area. */
    static class Order {
        String id;
        int userId;
        /** In cents. */
        int price;
        boolean paid;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    /** Orders of every area, by order id. */
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Sms> sms = new LinkedHashMap<>();
    final Map<String, Area> areas = new LinkedHashMap<>();
    final Map<Integer, Kindergarten> kindergartens = new LinkedHashMap<>();
    final Map<Integer, SchoolClass> classes = new LinkedHashMap<>();
    final Map<Integer, Child> children = new LinkedHashMap<>();
    /** resource type to its path on the resource web server. */
    final Map<Integer, String> resources = new LinkedHashMap<>();
    /** Seed records of the kinds the other parts of the server read (record kind to its lines). */
    final Map<String, List<String[]>> records = new LinkedHashMap<>();
    private int lastId = 10000;

    int nextId() {
        return ++lastId;
    }

    /** A new order of the user, owing that price (in cents), payable through the pay requests. */
    Order order(String id, int userId, int price) {
        Order o = new Order();
        o.id = id;
        o.userId = userId;
        o.price = price;
        orders.put(id, o);
        return o;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    static Store load(Path seed) throws IOException {
        Store s = new Store();
        for (String line : java.nio.file.Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "area": {
                    Area a = new Area();
                    a.code = f[1];
                    a.cityCode = f[2];
                    a.name = f[3];
                    s.areas.put(a.code, a);
                    break;
                }
                case "kindergarten": {
                    Kindergarten k = new Kindergarten();
                    k.id = Integer.parseInt(f[1]);
                    k.areaCode = f[2];
                    k.name = f[3];
                    s.kindergartens.put(k.id, k);
                    break;
                }
                case "class": {
                    SchoolClass c = new SchoolClass();
                    c.id = Integer.parseInt(f[1]);
                    c.kindergartenId = Integer.parseInt(f[2]);
                    c.name = f[3];
                    s.classes.put(c.id, c);
                    break;
                }
                case "child": {
                    Child c = new Child();
                    c.id = Integer.parseInt(f[1]);
                    c.classId = Integer.parseInt(f[2]);
                    c.name = f[3];
                    c.birthday = f[4];
                    c.boy = "1".equals(f[5]);
                    s.children.put(c.id, c);
                    break;
                }
                case "user": {
                    User u = new User();
                    u.id = Integer.parseInt(f[1]);
                    u.mobile = f[2];
                    u.password = f[3];
                    u.name = f[4];
                    u.level = Integer.parseInt(f[5]);
                    u.privileges = Integer.decode(f[6]);
                    s.users.put(u.id, u);
                    break;
                }
                case "teacher":
                    s.classes.get(Integer.parseInt(f[1])).teachers.add(Integer.parseInt(f[2]));
                    break;
                case "parent":
                    s.children.get(Integer.parseInt(f[1])).parents.put(Integer.parseInt(f[2]), f[3]);
                    break;
                case "resource":
                    s.resources.put(Integer.parseInt(f[1]), f[2]);
                    break;
                default:
                    s.records.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
        }
        return s;
    }

    static <T> List<T> list(Iterable<T> items, java.util.function.Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : items) {
            if (keep.test(t)) {
                out.add(t);
            }
        }
        return out;
    }
}
